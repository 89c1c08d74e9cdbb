/*
 * Runs identity verification against Sumsub for customers and user entries. getWebsdkLink asks for
 * a web SDK link and stores the exchange as an outgoing record (request type 0); createApplicant
 * registers an applicant; uploadImage sends locally stored files as documents and saves one image
 * row per file. callbackKycVerify consumes webhook messages from a JMS queue and, on a GREEN
 * answer, marks the customer or user verified and downloads the inspected files. It then stores an
 * incoming record (request type 1). The callback depends on uploadImage having run first, because
 * getVerifyFile finds files through the image rows saved there, and every local path goes through
 * resolveUploadPath under UPLOAD.
 */
package com.crm.kyc.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.kyc.constants.DocType;
import com.crm.kyc.dao.mapper.CustomKycVerifyRecodeMapper;
import com.crm.kyc.dao.repository.CustomInfoRepository;
import com.crm.kyc.dao.repository.CustomKycImageRepository;
import com.crm.kyc.dao.repository.CustomKycVerifyRecodeRepository;
import com.crm.kyc.dao.repository.UserEntryRepository;
import com.crm.kyc.property.SumsubPropertyEntity;
import com.crm.kyc.service.KycSumsubService;
import com.crm.kyc.service.SysConfigService;
import com.crm.kyc.service.SysKycConfigService;
import com.crm.kyc.util.KycSumsubUtil;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.kyc.CustomKycVerifyRecodeEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomKycImageTable;
import com.crm.rely.backend.core.pojo.table.CustomKycVerifyRecodeTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.SysKycConfigTable;
import com.crm.rely.backend.core.pojo.table.UserEntryTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.FileProcessUtil;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class KycSumsubServiceImpl implements KycSumsubService {

    private static final Logger log = LoggerFactory.getLogger(KycSumsubServiceImpl.class);

    @Autowired
    private CustomKycVerifyRecodeRepository customKycVerifyRecodeRepository;
    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private UserEntryRepository userEntryRepository;
    @Autowired
    private CustomKycVerifyRecodeMapper mapper;
    @Autowired
    private CustomKycImageRepository customKycImageRepository;
    @Autowired
    private MqSendService mqSendService;
    @Autowired
    private CustomInfoRepository customInfoRepository;
    @Autowired
    private SysKycConfigService sysKycConfigService;

    // ===================== 系统业务变量
    @Value("${web.upload-path:./upload}")
    private String UPLOAD;

    /**
     * 获取链接
     *
     * @param customKycVerifyRecodeEntity
     * @return
     * @throws ServiceException
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto getWebsdkLink(CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity, SysKycConfigTable kycConfig) throws ServiceException {
        // The KYC config row's value is JSON; its level name goes into the URL below and the whole
        // object is passed to KycSumsubUtil for signing and sending.
        SumsubPropertyEntity property = JSON.parseObject(kycConfig.getValue(), SumsubPropertyEntity.class);
        String result = null;
        // 创建接口请求对象
        CustomKycVerifyRecodeTable table = new CustomKycVerifyRecodeTable();
        // The saved record starts from the caller's entity fields; the request-specific fields are
        // filled in below.
        BeanUtils.copyProperties(customKycVerifyRecodeEntity, table);
        // 获取链接
        String url = "/resources/sdkIntegrations/levels/" + property.getLevelName() + "/websdkLink?externalUserId=" + customKycVerifyRecodeEntity.getExternalUserId();
        table.setRequestUrl(url);
        // 0 marks a call this service made; webhook records saved in callbackKycVerify use 1.
        table.setRequestType(0);
        // 请求Sumsub
        try {
            log.info("身份认证请求开始-" + url);
            // The POST has an empty body, since the level and external user id travel in the URL.
            Response response = KycSumsubUtil.sendPost(property, url, RequestBody.create(new byte[0], null));
            // Both 200 and 201 count as success; any other status marks failure, but the body is
            // still read and stored for diagnosis.
            if (response.code() == 200 || response.code() == 201) {
                // 请求成功
                table.setIsSuccess(1);
            } else {
                // 请求失败
                table.setIsSuccess(0);
            }
            ResponseBody responseBody = response.body();
            // 保存返回结果
            result = responseBody != null ? responseBody.string().replaceAll("\n", "") : null;
            table.setResponseParam(result);
            log.info("身份认证请求结束-" + result);
        } catch (Exception e) {
            // Any network or read error leaves result null and marks the record failed with a
            // note; the record is still saved below.
            log.error("身份认证请求错误-" + url + ":" + e.getMessage());
            table.setIsSuccess(0);
            table.setNote("系统错误");
        }
        // The request time is copied from the caller's add time, so it is null if the caller did
        // not set one.
        table.setRequestTime(table.getAddTime());
        // 保存三方请求记录
        customKycVerifyRecodeRepository.save(table);
        // On success the raw response string, which carries the link, is returned as the data.
        return 0 == table.getIsSuccess() ? BaseResultDto.error() : BaseResultDto.success("success", result);
    }

    /**
     * 创建应用
     *
     * @param customKycVerifyRecodeEntity
     * @return
     * @throws ServiceException
     */
    @Override
    public String createApplicant(CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity, SysKycConfigTable kycConfig) throws ServiceException {
        SumsubPropertyEntity property = JSON.parseObject(kycConfig.getValue(), SumsubPropertyEntity.class);
        String applicantId = null;
        try {
            // Any failure is logged and turned into a null return, so callers must check for null
            // rather than catch an exception.
            applicantId = KycSumsubUtil.createApplicant(property, customKycVerifyRecodeEntity.getExternalUserId());
        } catch (Exception e) {
            log.error("创建应用请求错误：" + e.getMessage());
            return null;
        }
        return applicantId;
    }

    /**
     * 上传图片
     *
     * @param customKycVerifyRecodeEntity
     * @return
     * @throws ServiceException
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto uploadImage(CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity, SysKycConfigTable kycConfig) throws ServiceException {
        SumsubPropertyEntity property = JSON.parseObject(kycConfig.getValue(), SumsubPropertyEntity.class);
        // 上传图片
        try {
            List<CustomKycImageTable> imageList = new ArrayList<>();
            // verifyFile is a comma-separated list of relative paths; "/a.jpg,/b.jpg" yields two
            // uploads and two image rows.
            String[] files = customKycVerifyRecodeEntity.getVerifyFile().split(",");
            DocType docType = null;
            for (String file : files) {
                // The card type is the same for every file, so all files in one call get the same
                // document type; "PASSPOR" is accepted as a passport and unknown types fall back
                // to ID_CARD. A null card type throws here and ends up as system_error.
                switch (customKycVerifyRecodeEntity.getCardType()) {
                    case "PASSPOR":
                    case "PASSPORT":
                        docType = DocType.PASSPORT;
                        break;
                    case "ID_CARD":
                        docType = DocType.ID_CARD;
                        break;
                    case "DRIVERS":
                        docType = DocType.DRIVERS;
                        break;
                    case "RESIDENCE_PERMIT":
                        docType = DocType.RESIDENCE_PERMIT;
                        break;
                    case "SELFIE":
                        docType = DocType.SELFIE;
                        break;
                    default:
                        docType = DocType.ID_CARD;
                        break;
                }
                // Each file is resolved under the upload directory, read and attached to the
                // applicant; the returned image id is kept so getVerifyFile can later fetch that
                // document's inspection file.
                String imageId = KycSumsubUtil.addDocument(property, customKycVerifyRecodeEntity.getApplicantId(), FileProcessUtil.getFile(resolveUploadPath(file)), docType);
                CustomKycImageTable imageTable = new CustomKycImageTable();
                imageTable.setExternalUserId(customKycVerifyRecodeEntity.getExternalUserId());
                imageTable.setApplicantId(customKycVerifyRecodeEntity.getApplicantId());
                imageTable.setInageId(imageId);
                imageTable.setVerifyType(customKycVerifyRecodeEntity.getVerifyType());
                imageTable.setFileUrl(file);
                imageTable.setAddTime(new Date());
                imageList.add(imageTable);
            }
            // Rows are saved only after every file has been sent, so a failure partway through
            // saves none of them.
            customKycImageRepository.save(imageList);
        } catch (Exception e) {
            log.error("上传图片请求错误：" + e.getMessage());
            // Every failure becomes system_error, which also rolls back the transaction.
            throw ServiceException.exception("system_error");
        }
        return BaseResultDto.success("success");
    }

    /**
     * 事件回调
     *
     * @param content
     * @throws ServiceException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws InvalidKeyException
     */
    @JmsListener(destination = "KYC_SUMSUB_RECODE_CALLBACK")
    @Transactional(rollbackFor = Exception.class)
    public void callbackKycVerify(String content) throws ServiceException, NoSuchAlgorithmException, IOException, InvalidKeyException {
        log.info(String.format("KYC_SUMSUB_RECODE_CALLBACK,content:%s", content));
        // 转换对象
        CustomKycVerifyRecodeEntity entity = JSON.parseObject(content, CustomKycVerifyRecodeEntity.class);
        if (null == entity) {
            log.error("KYC_SUMSUB_RECODE_CALLBACK,callbackEntity is null");
            return;
        }
        // The payload must contain reviewResult, externalUserId, applicantId and inspectionId; if
        // any is missing, toString throws a NullPointerException out of the listener and the
        // transaction rolls back.
        JSONObject jsonObject = JSONObject.parseObject(entity.getRequestParam());
        // 认证结果
        String reviewResult = jsonObject.get("reviewResult").toString();
        // 身份标识
        String externalUserId = jsonObject.get("externalUserId").toString();
        String applicantId = jsonObject.get("applicantId").toString();
        String inspectionId = jsonObject.get("inspectionId").toString();
        // 查找请求记录
        CustomKycVerifyRecodeTable recodeTable = mapper.findCustomKycVerifyRecodeTableByExternalUserId(externalUserId);
        if (null == recodeTable) {
            log.error("KYC_SUMSUB_RECODE_CALLBACK,recodeTable is null");
            return;
        }
        // reviewResult is itself a JSON object, nested inside the payload.
        JSONObject reviewJson = JSONObject.parseObject(reviewResult);
        // 判断响应结果是否成功
        if ("GREEN".equals(reviewJson.get("reviewAnswer").toString())) {
            // 更改认证状态
            String config = "";
            // Type 1 marks a customer info row verified and type 2 a user entry; the config code
            // chosen here selects the KYC settings used to download files. Any other type updates
            // no status.
            switch (recodeTable.getVerifyType()) {
                case 1:
                    CustomInfoTable customInfoTable = customInfoRepository.findFirstById(recodeTable.getVerifyId());
                    customInfoTable.setAuthStatus(1);
                    customInfoRepository.save(customInfoTable);
                    config = "CUSTOM_VERIFY_KYC_PROPERTY";
                    break;
                case 2:
                    UserEntryTable userEntryTable = userEntryRepository.findFirstById(recodeTable.getVerifyId());
                    userEntryTable.setVerifyStatus(1);
                    userEntryRepository.save(userEntryTable);
                    config = "ENTRY_VERIFY_KYC_PROPERTY";
                    break;
            }
            // Passing the original record's country lets the download use the same country's
            // enabled config.
            getVerifyFile(applicantId, inspectionId, recodeTable, config, recodeTable.getCountry());
        }
        // 更新请求记录
        CustomKycVerifyRecodeTable table = new CustomKycVerifyRecodeTable();
        BeanUtils.copyProperties(entity, table);
        table.setRequestUrl("/kyc/webhook");
        // 1 records that the webhook was received and handled, whatever the review answer was.
        table.setIsSuccess(1);
        table.setRequestType(1);
        // The full raw message replaces the request param copied from the entity.
        table.setRequestParam(content);
        table.setAddTime(new Date());
        table.setExternalUserId(externalUserId);
        table.setVerifyType(recodeTable.getVerifyType());
        table.setVerifyId(recodeTable.getVerifyId());
        customKycVerifyRecodeRepository.save(table);
    }

    /**
     * 下载认证文件并保存到本地图片路径
     *
     * @param applicantId
     * @param inspectionId
     * @param recodeTable
     * @throws ServiceException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws InvalidKeyException
     */
    public void getVerifyFile(String applicantId, String inspectionId, CustomKycVerifyRecodeTable recodeTable, String config, String country) throws ServiceException, NoSuchAlgorithmException, IOException, InvalidKeyException {
        // Two-step lookup: the system config value (for example under CUSTOM_VERIFY_KYC_PROPERTY)
        // is the code of a KYC config, which is then narrowed to the country and to enable = 1.
        // getByCode already throws info_not_found when nothing is found.
        SysConfigTable sysConfigTable = sysConfigService.getByCode(config);
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        SysKycConfigTable sysKycConfigTable = sysKycConfigService.getByCodeAndCountryAndEnable(sysConfigTable.getValue(), country, 1);
        if (sysKycConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        SumsubPropertyEntity property = JSON.parseObject(sysKycConfigTable.getValue(), SumsubPropertyEntity.class);
        // 查询上传的图片
        List<CustomKycImageTable> imageTableList = customKycImageRepository.getCustomKycImageTableByApplicantIdAndVerifyType(applicantId, recodeTable.getVerifyType());
        if (imageTableList == null) {
            throw ServiceException.exception("system_error");
        }
        for (CustomKycImageTable customKycImageTable : imageTableList) {
            // Each inspected file is downloaded by its image id and written to the same local path
            // the upload was read from.
            String fileUrl = FileProcessUtil.getPath(resolveUploadPath(customKycImageTable.getFileUrl())).toString();
            ResponseBody body = KycSumsubUtil.getInspectionsFile(property, inspectionId, customKycImageTable.getInageId());
            KycSumsubUtil.getFile(body, fileUrl);
        }
    }

    /**
     * Joins the stored path to UPLOAD and compares the normalized absolute forms, so "/../x"
     * (which normalizes to a path beside the base directory) throws system_error. The returned
     * path is the joined string, not its normalized form.
     */
    private String resolveUploadPath(String file) throws ServiceException {
        String fullPath = UPLOAD + file;
        Path base = Paths.get(UPLOAD).toAbsolutePath().normalize();
        Path target = Paths.get(fullPath).toAbsolutePath().normalize();
        if (!target.startsWith(base)) {
            throw ServiceException.exception("system_error");
        }
        return fullPath;
    }

}
