/*
 * Runs identity checks with an external verification service and applies the verdicts it sends
 * back. The session methods read provider credentials from a JSON config row and open or resume a
 * session through KycVeriffUtil. They log each call as a record row. callbackKycVerify takes
 * webhook payloads from a JMS queue, finds the outbound record by external user id, and routes an
 * approval or a failure by verify type. The target can be a customer, a withdrawal, a bank card, a
 * merchant user or a remittance channel row. On that path checkCustom compares the verified person
 * with the stored customer, and getVerifyFile copies the session's images into the upload folder
 * through the file service.
 */
package com.crm.kyc.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.kyc.dao.mapper.CustomKycVerifyRecodeMapper;
import com.crm.kyc.dao.repository.CardKycStatusRepository;
import com.crm.kyc.dao.repository.CardMerchantUserRepository;
import com.crm.kyc.dao.repository.CustomBankRepository;
import com.crm.kyc.dao.repository.CustomFileRepository;
import com.crm.kyc.dao.repository.CustomInfoRepository;
import com.crm.kyc.dao.repository.CustomKycApproveRepository;
import com.crm.kyc.dao.repository.CustomKycImageRepository;
import com.crm.kyc.dao.repository.CustomKycRemittanceChannelRepository;
import com.crm.kyc.dao.repository.CustomKycVerifyRecodeRepository;
import com.crm.kyc.dao.repository.FinanceAgentWithdrawRepository;
import com.crm.kyc.dao.repository.FinanceWithdrawRepository;
import com.crm.kyc.dao.repository.UserEntryRepository;
import com.crm.kyc.entity.ImageEntity;
import com.crm.kyc.property.VeriffPropertyEntity;
import com.crm.kyc.service.FileFeignService;
import com.crm.kyc.service.KycService;
import com.crm.kyc.service.KycVeriffService;
import com.crm.kyc.service.SysConfigService;
import com.crm.kyc.service.SysKycConfigService;
import com.crm.kyc.util.KycVeriffUtil;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.file.CustomFileUploadEntity;
import com.crm.rely.backend.core.entity.custom.kyc.CustomKycVerifyRecodeEntity;
import com.crm.rely.backend.core.pojo.table.CustomBankTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomKycApproveTable;
import com.crm.rely.backend.core.pojo.table.CustomKycImageTable;
import com.crm.rely.backend.core.pojo.table.CustomKycRemittanceChannelTable;
import com.crm.rely.backend.core.pojo.table.CustomKycVerifyRecodeTable;
import com.crm.rely.backend.core.pojo.table.FinanceAgentWithdrawTable;
import com.crm.rely.backend.core.pojo.table.FinanceWithdrawTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.SysKycConfigTable;
import com.crm.rely.backend.core.pojo.table.UserEntryTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.FileProcessUtil;
import com.crm.rely.backend.util.UUIDUtil;
import com.google.common.base.Strings;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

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
public class KycVeriffServiceImpl implements KycVeriffService {

    private static final Logger log = LoggerFactory.getLogger(KycVeriffServiceImpl.class);

    /**
     * Holds both kinds of record rows: outbound session requests, saved with requestType 0, and
     * inbound webhook messages, saved with requestType 1.
     */
    @Autowired
    private CustomKycVerifyRecodeRepository customKycVerifyRecodeRepository;
    /**
     * Maps a system config code such as CUSTOM_VERIFY_KYC_PROPERTY to the code of the provider
     * config that getVerifyFile then looks up.
     */
    @Autowired
    private SysConfigService sysConfigService;

    /**
     * Supplies the enabled provider config for a given code and country, used when fetching
     * session images.
     */
    @Autowired
    private SysKycConfigService sysKycConfigService;
    @Autowired
    private UserEntryRepository userEntryRepository;
    /**
     * Used by the callback to find the original outbound record from the external user id carried
     * in the webhook.
     */
    @Autowired
    private CustomKycVerifyRecodeMapper mapper;
    /**
     * Receives image rows from two paths: files the client uploaded in uploadImage, and images
     * pulled back from a finished session in getVerifyFile with type 1.
     */
    @Autowired
    private CustomKycImageRepository customKycImageRepository;
    @Autowired
    private MqSendService mqSendService;
    @Autowired
    private CustomInfoRepository customInfoRepository;
    @Autowired
    private CustomFileRepository customFileRepository;
    @Autowired
    private FinanceWithdrawRepository financeWithdrawRepository;
    @Autowired
    private FinanceAgentWithdrawRepository financeAgentWithdrawRepository;
    @Autowired
    private CustomBankRepository customBankRepository;
    /**
     * Stores the comparison rows that checkCustom writes on each call.
     */
    @Autowired
    private CustomKycApproveRepository customKycApproveRepository;
    /**
     * Sends the success, failure and approve notification emails chosen by the verdict handlers
     * below.
     */
    @Autowired
    private KycService kycService;
    @Autowired
    private CardMerchantUserRepository cardMerchantUserRepository;
    @Autowired
    private CardKycStatusRepository kycStatusRepository;
    @Autowired
    private CustomKycRemittanceChannelRepository kycRemittanceChannelRepository;
    /**
     * Remote file service. It turns a stored file into base64 and writes a base64 body to a file;
     * each call is treated as failed unless the result code is 200.
     */
    @Autowired
    private FileFeignService fileFeignService;


    /**
     * Base upload directory, "./upload" by default and so relative to the working directory. It is
     * joined to relative file paths by plain string concatenation, so those paths start with a
     * slash, for example "./upload" + "/file/42/info/x.png".
     */
    @Value("${web.upload-path:./upload}")
    private String UPLOAD;


    /**
     * Opens a new verification session and returns the entity with its applicant id and link
     * filled in. The provider reply is saved as a request record whatever the status code. On any
     * exception the method returns null and saves no record. A non-success status still returns
     * success, with the entity left without a link.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto getWebsdkLink(CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity, SysKycConfigTable kycConfig) throws ServiceException {
        // Parsing gives a new properties object per call, so the key swap below changes only this
        // request and not the stored config.
        VeriffPropertyEntity property = JSON.parseObject(kycConfig.getValue(), VeriffPropertyEntity.class);
        CustomInfoTable custom = customInfoRepository.getFirstById(customKycVerifyRecodeEntity.getCustomId());
        // An empty or null card type sends a null document type. A non-empty code goes through
        // getCardType, so "PASSPOR" becomes "PASSPORT" and an unknown code becomes "".
        String docType = !Strings.isNullOrEmpty(customKycVerifyRecodeEntity.getCardType()) ? getCardType(customKycVerifyRecodeEntity.getCardType()) : null;
        String result = null;

        CustomKycVerifyRecodeTable table = new CustomKycVerifyRecodeTable();
        // Copies same-named properties from the entity onto the new row; the setters after this
        // override the copied values.
        BeanUtils.copyProperties(customKycVerifyRecodeEntity, table);
        table.setRequestUrl("/v1/sessions/");
        // Type 0 marks an outbound call; webhook rows written by callbackKycVerify use type 1.
        table.setRequestType(0);
        table.setExternalUserId(customKycVerifyRecodeEntity.getExternalUserId());
        try {
            // customAuth equal to 1 swaps in the face key and secret. The null test comes first
            // because comparing a null Integer with 1 would throw on unboxing.
            if (customKycVerifyRecodeEntity.getCustomAuth() != null && 1 == customKycVerifyRecodeEntity.getCustomAuth()) {
                property.setVeriffApiKey(property.getVeriffFaceApiKey());
                property.setVeriffSecret(property.getVeriffFaceSecret());
            }
            Response response = KycVeriffUtil.createSession(property, custom, docType, customKycVerifyRecodeEntity.getExternalUserId(), customKycVerifyRecodeEntity.getEndUserId());
            ResponseBody responseBody = response.body();
            // The body can be read only once, so it is kept as a string for both the record and
            // the parsing below.
            String subResult = responseBody != null ? responseBody.string() : null;
            log.info("创建应用请求结束-" + subResult);
            table.setResponseParam(subResult);
            // Only 200 and 201 count as success. Any other code, for example 400, marks the record
            // failed and leaves the entity without an id or link.
            if (response.code() != 200 && response.code() != 201) {
                table.setIsSuccess(0);
            } else {
                table.setIsSuccess(1);
                // A success reply nests a verification object. Its id becomes the applicant id,
                // which getWebsdkLink1 and uploadImage use to reach the same session.
                JSONObject jsonObject = JSON.parseObject(subResult);
                String verificationStr = jsonObject.getString("verification");
                JSONObject verificationJson = JSON.parseObject(verificationStr);
                String applicantId = verificationJson.getString("id");
                String webUrl = verificationJson.getString("url");
                // The link is wrapped by string concatenation, so a url value u becomes
                // {"url":"u"}. The wrapper is stored on the entity as its web url.
                result = "{\"url\":\"" + webUrl + "\"}";
                customKycVerifyRecodeEntity.setApplicantId(applicantId);
                customKycVerifyRecodeEntity.setWebUrl(result);

            }
        } catch (Exception e) {
            log.error("创建应用请求错误：" + e.getMessage());
            // Exceptions end the call with null rather than a result DTO, so callers must handle a
            // null return.
            return null;

        }
        // The request time takes addTime, which came from the entity through the property copy.
        table.setRequestTime(table.getAddTime());
        customKycVerifyRecodeRepository.save(table);


        // Success is returned even when the provider refused; the outcome lives only in the saved
        // record's isSuccess flag.
        return BaseResultDto.success(customKycVerifyRecodeEntity);
    }


    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto getWebsdkLink1(CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity, SysKycConfigTable kycConfig) throws ServiceException {
        // With no applicant id on the entity, createApplicant runs before the session request
        // below.
        if (Strings.isNullOrEmpty(customKycVerifyRecodeEntity.getApplicantId())) {
            createApplicant(customKycVerifyRecodeEntity, kycConfig);
        }
        VeriffPropertyEntity property = JSON.parseObject(kycConfig.getValue(), VeriffPropertyEntity.class);
        String result = null;

        CustomKycVerifyRecodeTable table = new CustomKycVerifyRecodeTable();
        BeanUtils.copyProperties(customKycVerifyRecodeEntity, table);
        // The session path is recorded on the row and reused in the error log. For applicant id
        // "abc" it is "/v1/sessions/abc".
        String url = "/v1/sessions/" + customKycVerifyRecodeEntity.getApplicantId();
        table.setRequestUrl(url);
        table.setRequestType(0);
        table.setExternalUserId(customKycVerifyRecodeEntity.getExternalUserId());
        try {
            log.info("身份认证请求开始：" + JSON.toJSONString(customKycVerifyRecodeEntity));
            if (customKycVerifyRecodeEntity.getCustomAuth() != null && 1 == customKycVerifyRecodeEntity.getCustomAuth()) {
                property.setVeriffApiKey(property.getVeriffFaceApiKey());
                property.setVeriffSecret(property.getVeriffFaceSecret());
            }

            // Asks the provider for the existing session of this applicant id, using the key pair
            // chosen above.
            Response response = KycVeriffUtil.submittedSession(property, customKycVerifyRecodeEntity.getApplicantId());
            ResponseBody responseBody = response.body();
            String subResult = responseBody != null ? responseBody.string() : null;
            log.info("身份认证请求结束-" + subResult);
            table.setResponseParam(subResult);

            // As in getWebsdkLink, only 200 and 201 count as success; here only the link is read
            // back, not a new id.
            if (response.code() != 200 && response.code() != 201) {
                table.setIsSuccess(0);
            } else {
                table.setIsSuccess(1);
                JSONObject jsonObject = JSON.parseObject(subResult);
                String applicantStr = jsonObject.getString("verification");
                JSONObject applicantJson = JSON.parseObject(applicantStr);
                String webUrl = applicantJson.getString("url");
                result = "{\"url\":\"" + webUrl + "\"}";
            }
        } catch (Exception e) {
            log.error("身份认证请求错误-" + url + ":" + e.getMessage());
            // Unlike getWebsdkLink, an exception is recorded as a failure with a note. The record
            // is still saved and the call returns an error result instead of null.
            table.setIsSuccess(0);
            table.setNote("系统错误");

        }
        table.setRequestTime(table.getAddTime());
        customKycVerifyRecodeRepository.save(table);
        // isSuccess is set on every path through the try block, so reading it here cannot unbox a
        // null. A success carries the wrapped link string as data.
        return 0 == table.getIsSuccess() ? BaseResultDto.error() : BaseResultDto.success("success", result);


    }

    /**
     * Creates a session and returns only its id; no record row is saved. It returns null on a
     * status other than 200 or 201 and on any exception. The document type starts as "", so an
     * empty or unknown card type sends "" here, where getWebsdkLink sends null for an empty one.
     */
    @Override
    public String createApplicant(CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity, SysKycConfigTable kycConfig) throws ServiceException {
        VeriffPropertyEntity property = JSON.parseObject(kycConfig.getValue(), VeriffPropertyEntity.class);
        CustomInfoTable custom = customInfoRepository.getFirstById(customKycVerifyRecodeEntity.getCustomId());
        String docType = "";
        if (!Strings.isNullOrEmpty(customKycVerifyRecodeEntity.getCardType())) {
            switch (customKycVerifyRecodeEntity.getCardType()) {
                case "PASSPOR":
                case "PASSPORT":
                    docType = "PASSPORT";
                    break;
                case "ID_CARD":
                    docType = "ID_CARD";
                    break;
                case "DRIVERS":
                    docType = "DRIVERS_LICENSE";
                    break;
                case "RESIDENCE_PERMIT":
                    docType = "RESIDENCE_PERMIT";
                    break;
                default:
                    break;
            }
        }

        String applicantId = null;
        try {
            if (customKycVerifyRecodeEntity.getCustomAuth() != null && 1 == customKycVerifyRecodeEntity.getCustomAuth()) {
                property.setVeriffApiKey(property.getVeriffFaceApiKey());
                property.setVeriffSecret(property.getVeriffFaceSecret());
            }
            Response response = KycVeriffUtil.createSession(property, custom, docType, customKycVerifyRecodeEntity.getExternalUserId(), customKycVerifyRecodeEntity.getEndUserId());
            ResponseBody responseBody = response.body();
            String subResult = responseBody != null ? responseBody.string() : null;
            log.info("创建应用请求结束-" + subResult);
            if (response.code() == 200 || response.code() == 201) {
                // Chained reads assume a verification object in the reply. A missing one throws,
                // which the catch below turns into a null return.
                applicantId = JSON.parseObject(subResult).getJSONObject("verification").getString("id");
            }
            return applicantId;

        } catch (Exception e) {
            log.error("创建应用请求错误：" + e.getMessage());
            return null;

        }
    }

    /**
     * Sends each file listed in verifyFile to the applicant's session as media. The image rows are
     * saved in one batch only after every file has succeeded. Any failure, including a rejected
     * path, is logged and rethrown as system_error. The save comes after the loop, so nothing is
     * stored for a partial upload.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto uploadImage(CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity, SysKycConfigTable kycConfig) throws ServiceException {
        VeriffPropertyEntity property = JSON.parseObject(kycConfig.getValue(), VeriffPropertyEntity.class);
        try {
            List<CustomKycImageTable> imageList = new ArrayList<>();
            // verifyFile is a comma-separated list of paths under the upload folder, for example
            // "/k/front.png,/k/back.png" gives two entries. A null value throws here and ends in
            // the catch below.
            String[] files = customKycVerifyRecodeEntity.getVerifyFile().split(",");
            for (int i = 0; i < files.length; i++) {
                String file = files[i];
                // Each path must stay inside the upload folder after normalization, or the whole
                // upload stops.
                if (!isInsideUploadFolder(file)) {
                    throw new ServiceException("system_error");
                }
                // The absolute path handed to the file service is built from the upload base plus
                // the client-relative path.
                String filePath = FileProcessUtil.getPath(UPLOAD + file).toString();
                log.info("上传图片请求:file：" + filePath);
                CustomFileUploadEntity entity = new CustomFileUploadEntity();
                entity.setFilePath(filePath);

                // The file service returns the image as base64 in its data field; any code other
                // than 200 aborts the upload.
                BaseResultDto dto = fileFeignService.convertFileToBase64(entity);
                if (dto.getCode() != 200) {
                    throw new ServiceException("system_error");
                }
                String imageBase64 = dto.getData().toString();
                // Only the first file is sent as the front of the document; every later one is
                // sent as the back. Three files give front, back, back.
                String context = 0 == i ? "document-front" : "document-back";
                // The provider's id for the uploaded media is kept on the image row through
                // setInageId.
                String imageId = KycVeriffUtil.media(property, customKycVerifyRecodeEntity.getApplicantId(), imageBase64, context);
                CustomKycImageTable imageTable = new CustomKycImageTable();
                imageTable.setExternalUserId(customKycVerifyRecodeEntity.getExternalUserId());
                imageTable.setApplicantId(customKycVerifyRecodeEntity.getApplicantId());
                imageTable.setInageId(imageId);
                imageTable.setVerifyType(customKycVerifyRecodeEntity.getVerifyType());
                imageTable.setFileUrl(file);
                imageTable.setAddTime(new Date());
                imageList.add(imageTable);
            }
            customKycImageRepository.save(imageList);
        } catch (Exception e) {
            log.error("上传图片请求错误：" + e.getMessage());
            // Only the message of the original exception is logged; callers see a generic
            // system_error.
            throw ServiceException.exception("system_error");

        }
        return BaseResultDto.success("success");
    }


    /**
     * Consumes webhook messages from the queue. Each message is the JSON of a record entity whose
     * requestParam holds the provider's webhook body. The handler finds the original record by
     * external user id, applies the verdict, then saves the message itself as an inbound record.
     */
    @JmsListener(destination = "KYC_VERIFF_RECODE_CALLBACK")
    @Transactional(rollbackFor = Exception.class)
    public void callbackKycVerify(String content) throws ServiceException, NoSuchAlgorithmException, IOException, InvalidKeyException {
        log.info(String.format("KYC_VERIFF_RECODE_CALLBACK,content:%s", content));
        CustomKycVerifyRecodeEntity entity = JSON.parseObject(content, CustomKycVerifyRecodeEntity.class);
        if (null == entity) {
            log.error("KYC_VERIFF_RECODE_CALLBACK,callbackEntity is null,content:%s", content);
            return;
        }

        // The webhook body has a top-level status and a nested verification object with id,
        // vendorData, status, person, document and reason. A body without a verification object
        // throws on the next reads.
        JSONObject jsonObject = JSONObject.parseObject(entity.getRequestParam());
        String status = jsonObject.getString("status");
        String verification = jsonObject.getString("verification");
        JSONObject verJson = JSONObject.parseObject(verification);
        String sessionId = verJson.getString("id");
        // vendorData is read as the external user id, which is the key to the original outbound
        // record.
        String externalUserId = verJson.getString("vendorData");
        String verifyStatus = verJson.getString("status");
        String personStr = verJson.getString("person");
        String documentStr = verJson.getString("document");
        String reason = verJson.getString("reason");
        CustomKycVerifyRecodeTable recodeTable = mapper.findCustomKycVerifyRecodeTableByExternalUserId(externalUserId);
        if (null == recodeTable) {
            log.error("KYC_VERIFF_RECODE_CALLBACK,recodeTable is null,content:%s", content);
            return;
        }

        // Approval needs both a top-level status of "success" and a verification status of
        // "approved". A success status with "declined", for example, takes the failure path.
        if ("success".equals(status) && "approved".equals(verifyStatus)) {//认证通过
            updateAuthSuccess(sessionId, recodeTable, personStr, documentStr);
        } else {
            updateAuthFail(sessionId, recodeTable, personStr, documentStr, reason);
        }
        // The inbound record is built only after the verdict is applied. If a handler throws, no
        // record is saved and the transaction rolls back.
        CustomKycVerifyRecodeTable table = new CustomKycVerifyRecodeTable();
        BeanUtils.copyProperties(entity, table);
        table.setRequestUrl("/kyc/veriff/webhook");
        table.setIsSuccess(1);
        table.setRequestType(1);
        // The full queue message replaces the copied requestParam, so the row keeps the whole
        // payload as received.
        table.setRequestParam(content);
        table.setAddTime(new Date());
        table.setExternalUserId(externalUserId);
        // Verify type and id come from the original record, so the inbound row points at the same
        // target as the request.
        table.setVerifyType(recodeTable.getVerifyType());
        table.setVerifyId(recodeTable.getVerifyId());
        customKycVerifyRecodeRepository.save(table);
    }

    /**
     * Applies an approval by verify type. Type 1 marks the customer authenticated without
     * comparing details and fetches the session images. Type 2 only sets the employee entry's
     * verify status. Types 3 to 7 go to the handlers below, and any other value does nothing. A
     * null verify type throws when the switch unboxes it.
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateAuthSuccess(String sessionId, CustomKycVerifyRecodeTable recodeTable, String personStr, String documentStr) throws ServiceException, IOException {
        switch (recodeTable.getVerifyType()) {
            case 1://更新个人信息表kyc状态
                CustomInfoTable customInfoTable = customInfoRepository.findFirstById(recodeTable.getVerifyId());
                customInfoTable.setAuthStatus(1);
                customInfoRepository.save(customInfoTable);
                // The same config code is passed to every handler so getVerifyFile can find the
                // provider config for the record's country.
                getVerifyFile(sessionId, recodeTable, "CUSTOM_VERIFY_KYC_PROPERTY", 1);

                break;
            case 2://员工入职认证
                UserEntryTable userEntryTable = userEntryRepository.findFirstById(recodeTable.getVerifyId());//更新员工入职认证表kyc状态
                userEntryTable.setVerifyStatus(1);
                userEntryRepository.save(userEntryTable);
                break;
            case 3://(个人提现)更新提现申请状态
                financeWithdraw(sessionId, recodeTable, "CUSTOM_VERIFY_KYC_PROPERTY", personStr, documentStr);
                break;
            case 4://(代理提现)更新提现申请状态
                financeAgentWithdraw(sessionId, recodeTable, "CUSTOM_VERIFY_KYC_PROPERTY", personStr, documentStr);
                break;
            case 5://更新银行卡认证状态
                customBankVerify(sessionId, recodeTable, "CUSTOM_VERIFY_KYC_PROPERTY", personStr, documentStr);
                break;
            case 6:
                cardMerchantUserVerify(sessionId, recodeTable, "CUSTOM_VERIFY_KYC_PROPERTY", personStr, documentStr);
                break;
            case 7:
                remittanceChannelVerify(sessionId, recodeTable, "CUSTOM_VERIFY_KYC_PROPERTY", personStr, documentStr);
                break;
            default:
                break;
        }
    }

    /**
     * Applies a rejection by verify type. Each target row loses its stored link and applicant id,
     * and type 2 is left unchanged. For types 5 to 7, a customer not yet authenticated also gets a
     * rejected comparison row from checkCustom, with flagType 2 and the provider's reason, and the
     * session images are copied. A failure email follows; types not listed do nothing.
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateAuthFail(String sessionId, CustomKycVerifyRecodeTable recodeTable, String personStr, String documentStr, String reason) throws ServiceException, IOException {
        CustomInfoTable customInfoTable = null;
        switch (recodeTable.getVerifyType()) {
            case 1://更新个人信息表kyc状态
                customInfoTable = customInfoRepository.findFirstById(recodeTable.getVerifyId());
                customInfoTable.setKycVerifyUrl(null);
                customInfoTable.setApplicantId(null);
                customInfoRepository.save(customInfoTable);
                break;
            case 2://员工入职认证
                break;
            case 3://(个人提现)更新提现申请状态
                // Withdrawals are found by the record's order serial, not by its verify id as the
                // other targets are.
                FinanceWithdrawTable withdrawTable = financeWithdrawRepository.getFirstBySerial(recodeTable.getOrderSerial());
                withdrawTable.setKycVerifyUrl(null);
                withdrawTable.setApplicantId(null);
                financeWithdrawRepository.save(withdrawTable);
                break;
            case 4://(代理提现)更新提现申请状态
                FinanceAgentWithdrawTable agentWithdrawTable = financeAgentWithdrawRepository.findFirstBySerial(recodeTable.getOrderSerial());
                agentWithdrawTable.setKycVerifyUrl(null);
                agentWithdrawTable.setApplicantId(null);
                financeAgentWithdrawRepository.save(agentWithdrawTable);
                break;
            case 5://更新银行卡状态
                CustomBankTable bankTable = customBankRepository.findFirstById(recodeTable.getVerifyId());
                bankTable.setKycVerifyUrl(null);
                bankTable.setApplicantId(null);
                customBankRepository.save(bankTable);
                // The customer is reached through the bank row's customId. An auth status that is
                // null or anything but 1 counts as not yet authenticated.
                customInfoTable = customInfoRepository.getFirstById(bankTable.getCustomId());
                if (customInfoTable.getAuthStatus() == null || 1 != customInfoTable.getAuthStatus()) {
                    checkCustom(customInfoTable, personStr, documentStr, recodeTable, bankTable.getExternalUserId(), 2, reason);
                    //添加身份认证图片
                    getVerifyFile(sessionId, recodeTable, "CUSTOM_VERIFY_KYC_PROPERTY", null);
                }
                //审核失败邮件通知
                kycService.sendKycFailEmail(customInfoTable, bankTable);

                break;
            case 6:
                CardMerchantUserTable merchantUserTable = cardMerchantUserRepository.findFirstById(recodeTable.getVerifyId());
                merchantUserTable.setKycVerifyUrl(null);
                merchantUserTable.setApplicantId(null);
                cardMerchantUserRepository.save(merchantUserTable);
                customInfoTable = customInfoRepository.getFirstById(merchantUserTable.getCustomId());
                if (customInfoTable.getAuthStatus() == null || 1 != customInfoTable.getAuthStatus()) {
                    checkCustom(customInfoTable, personStr, documentStr, recodeTable, merchantUserTable.getExternalUserId(), 2, reason);
                    //添加身份认证图片
                    getVerifyFile(sessionId, recodeTable, "CUSTOM_VERIFY_KYC_PROPERTY", null);
                }

                // The email differs by case: the bank case sends sendKycFailEmail with the bank
                // row, while types 6 and 7 send sendKycVerifyFailEmail with the reason.
                kycService.sendKycVerifyFailEmail(customInfoTable, reason);
                break;
            case 7:
                CustomKycRemittanceChannelTable channelTable = kycRemittanceChannelRepository.findFirstById(recodeTable.getVerifyId());
                channelTable.setKycVerifyUrl(null);
                channelTable.setApplicantId(null);
                // verifyNum counts failed channel attempts, with null treated as 0, so null
                // becomes 1 and 2 becomes 3. An approval in remittanceChannelVerify sets it back
                // to 0.
                channelTable.setVerifyNum(channelTable.getVerifyNum() == null ? 1 : channelTable.getVerifyNum() + 1);
                channelTable.setLastVerifyTime(new Date());
                kycRemittanceChannelRepository.save(channelTable);
                customInfoTable = customInfoRepository.getFirstById(channelTable.getCustomId());
                if (customInfoTable.getAuthStatus() == null || 1 != customInfoTable.getAuthStatus()) {
                    checkCustom(customInfoTable, personStr, documentStr, recodeTable, channelTable.getExternalUserId(), 2, reason);
                    //添加身份认证图片
                    getVerifyFile(sessionId, recodeTable, "CUSTOM_VERIFY_KYC_PROPERTY", null);
                }
                kycService.sendKycVerifyFailEmail(customInfoTable, reason);
                break;
        }
    }

    /**
     * Checks that a client-given path resolves inside the upload folder. Leading slashes and
     * backslashes are stripped so resolve treats the path as relative, and normalize removes ".."
     * steps. With base /app/upload, "/file/1/a.png" gives /app/upload/file/1/a.png and passes,
     * while "/../etc/x" gives /app/etc/x and fails. Path.startsWith compares whole name elements,
     * so /app/upload2 does not count as inside /app/upload.
     */
    private boolean isInsideUploadFolder(String file) {
        Path base = Paths.get(UPLOAD).toAbsolutePath().normalize();
        String relative = file.replaceFirst("^[/\\\\]+", "");
        Path target = base.resolve(relative).normalize();
        return target.startsWith(base);
    }

    //获取卡类型
    public String getCardType(String cardType) throws ServiceException {
        // Maps client card codes to provider document types. "PASSPOR" and "PASSPORT" both give
        // "PASSPORT", "DRIVERS" gives "DRIVERS_LICENSE", and any other code gives "". A null code
        // would throw in the switch, so callers check for empty first.
        String docType = "";
        switch (cardType) {
            case "PASSPOR":
            case "PASSPORT":
                docType = "PASSPORT";
                break;
            case "ID_CARD":
                docType = "ID_CARD";
                break;
            case "DRIVERS":
                docType = "DRIVERS_LICENSE";
                break;
            case "RESIDENCE_PERMIT":
                docType = "RESIDENCE_PERMIT";
                break;
            default:
                break;
        }
        return docType;

    }


    //提取veriff认证图片

    @Transactional(rollbackFor = Exception.class)
    public void getVerifyFile(String sessionId, CustomKycVerifyRecodeTable recodeTable, String config, Integer authStatus) throws ServiceException, IOException {
        // The given config code points to a provider config code, which is then looked up for the
        // record's country with enable 1. A missing link at either step throws system_error before
        // any image is fetched.
        SysConfigTable sysConfigTable = sysConfigService.getByCode(config);
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        SysKycConfigTable sysKycConfigTable = sysKycConfigService.getByCodeAndCountryAndEnable(sysConfigTable.getValue(), recodeTable.getCountry(), 1);
        if (sysKycConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        VeriffPropertyEntity property = JSON.parseObject(sysKycConfigTable.getValue(), VeriffPropertyEntity.class);
        // A null media list throws system_error. An empty list simply saves no images.
        List<ImageEntity> imageList = KycVeriffUtil.getSessionMedia(property, sessionId);
        if (null == imageList || imageList.size() < 0) {
            throw ServiceException.exception("system_error");
        }
        for (ImageEntity imageEntity : imageList) {
            try {
                ResponseBody body = KycVeriffUtil.getMedia(property, imageEntity.getId());
                // Each image gets a new name under the target's verify id, for example verifyId 42
                // gives "/file/42/info/<uuid>.png". The row keeps this relative path, while the
                // file service receives it with the upload base in front.
                String file = "/file/" + recodeTable.getVerifyId() + "/info/" + UUIDUtil.getUUID() + ".png";
                String filePath = UPLOAD + file;
                CustomFileUploadEntity entity = new CustomFileUploadEntity();
                // The downloaded bytes are sent as base64 text, the form the file service takes
                // for writing a body to a file.
                entity.setFileBody(Base64.getEncoder().encodeToString(body.bytes()));
                entity.setFilePath(filePath);
                BaseResultDto dto = fileFeignService.convertBodyToFile(entity);
                if (dto.getCode() != 200) {
                    throw ServiceException.exception("system_error");
                }
                CustomKycImageTable imageTable = new CustomKycImageTable();
                imageTable.setExternalUserId(recodeTable.getExternalUserId());
                imageTable.setFileUrl(file);
                imageTable.setType(1);
                imageTable.setVerifyType(recodeTable.getVerifyType());
                imageTable.setAddTime(new Date());
                customKycImageRepository.save(imageTable);

            } catch (Exception e) {
                log.error(e.getMessage());
                // Any failure for any image is wrapped in a RuntimeException. This rolls back the
                // rows saved so far in the surrounding transaction and reaches the webhook
                // handler.
                throw new RuntimeException(e);
            }
        }
    }


    //更新提现记录
    @Transactional(rollbackFor = Exception.class)
    public void financeWithdraw(String sessionId, CustomKycVerifyRecodeTable recodeTable, String config, String personStr, String documentStr) throws ServiceException, IOException {
        // Approval for a personal withdrawal. If the customer is not yet authenticated, the
        // customer takes the withdrawal's link, applicant id and external user id (stored as
        // serial) and is marked authenticated without a detail comparison; then the session images
        // are copied. The withdrawal's own auth status is set to 1 either way.
        FinanceWithdrawTable withdrawTable = financeWithdrawRepository.getFirstBySerial(recodeTable.getOrderSerial());
        Integer authStatus = 1;
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(withdrawTable.getCustomId());
        if (null == customInfoTable.getAuthStatus() || 1 != customInfoTable.getAuthStatus()) {//认证状态未更新时
            customInfoTable.setAuthStatus(authStatus);
            customInfoTable.setKycVerifyUrl(withdrawTable.getKycVerifyUrl());
            customInfoTable.setApplicantId(withdrawTable.getApplicantId());
            customInfoTable.setSerial(withdrawTable.getExternalUserId());
            customInfoRepository.save(customInfoTable);
            //添加身份认证图片
            getVerifyFile(sessionId, recodeTable, config, authStatus);
        }
        //更新提现记录
        withdrawTable.setAuthStatus(1);
        // Saved whether or not the customer row changed above.
        financeWithdrawRepository.save(withdrawTable);

    }

    //更新代理提现记录
    @Transactional(rollbackFor = Exception.class)
    public void financeAgentWithdraw(String sessionId, CustomKycVerifyRecodeTable recodeTable, String config, String personStr, String documentStr) throws ServiceException, IOException {
        // Same flow as financeWithdraw, for an agent withdrawal found by order serial in the agent
        // withdrawal table.
        FinanceAgentWithdrawTable withdrawTable = financeAgentWithdrawRepository.findFirstBySerial(recodeTable.getOrderSerial());
        Integer authStatus = 1;
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(withdrawTable.getCustomId());//未更新认证状态时
        if (null == customInfoTable.getAuthStatus() || 1 != customInfoTable.getAuthStatus()) {
            customInfoTable.setAuthStatus(authStatus);
            customInfoTable.setKycVerifyUrl(withdrawTable.getKycVerifyUrl());
            customInfoTable.setApplicantId(withdrawTable.getApplicantId());
            customInfoTable.setSerial(withdrawTable.getExternalUserId());
            customInfoRepository.save(customInfoTable);
            //添加身份认证图片
            getVerifyFile(sessionId, recodeTable, config, authStatus);
        }
        //更新提现记录
        withdrawTable.setAuthStatus(authStatus);
        // The agent withdrawal gets status 1 even when the customer was already authenticated and
        // nothing else changed.
        financeAgentWithdrawRepository.save(withdrawTable);
    }

    //更新银行卡认证状态
    @Transactional(rollbackFor = Exception.class)
    public void customBankVerify(String sessionId, CustomKycVerifyRecodeTable recodeTable, String config, String personStr, String documentStr) throws ServiceException, IOException {
        // Approval for a bank card. Unlike the withdrawal handlers, the status for a customer not
        // yet authenticated comes from checkCustom, so a mismatch gives 0 even though the provider
        // approved. A customer already authenticated skips the comparison and keeps status 1.
        CustomBankTable bankTable = customBankRepository.findFirstById(recodeTable.getVerifyId());
        Integer authStatus = 1;
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(bankTable.getCustomId());
        if (null == customInfoTable.getAuthStatus() || 1 != customInfoTable.getAuthStatus()) {//未更新认证状态时
            // flagType 1 asks checkCustom to record the comparison result itself rather than a
            // rejection.
            authStatus = checkCustom(customInfoTable, personStr, documentStr, recodeTable, bankTable.getExternalUserId(), 1, null);
            customInfoTable.setAuthStatus(authStatus);
            customInfoTable.setKycVerifyUrl(bankTable.getKycVerifyUrl());
            customInfoTable.setApplicantId(bankTable.getApplicantId());
            customInfoTable.setSerial(bankTable.getExternalUserId());
            // Only this handler also copies the record's external user id onto the customer row.
            customInfoTable.setExternalUserId(recodeTable.getExternalUserId());
            customInfoRepository.save(customInfoTable);
            //添加身份认证图片
            getVerifyFile(sessionId, recodeTable, config, authStatus);
        }

        //通过后更新认证状态，并发送邮件
        if (1 == authStatus) {
            // A match sends the success email with the bank row; status 0 sends
            // sendKycApproveEmail instead.
            kycService.sendKycSuccessEmail(customInfoTable, bankTable);
        } else {
            kycService.sendKycApproveEmail(customInfoTable);
        }
        // The bank row always takes the same status as the comparison, 1 or 0.
        bankTable.setAuthStatus(authStatus);
        bankTable.setModifyTime(new Date());
        customBankRepository.save(bankTable);
    }


    //更新商户用户状态
    @Transactional(rollbackFor = Exception.class)
    public void cardMerchantUserVerify(String sessionId, CustomKycVerifyRecodeTable recodeTable, String config, String personStr, String documentStr) throws ServiceException, IOException {
        // Approval for a merchant user, following the bank card flow. Its test is written as 1 !=
        // authStatus, so a mismatch sends sendKycApproveEmail and a match sends
        // sendUcardKycApproveEmail.
        CardMerchantUserTable merchantUserTable = cardMerchantUserRepository.findFirstById(recodeTable.getVerifyId());
        Integer authStatus = 1;
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(merchantUserTable.getCustomId());
        if (null == customInfoTable.getAuthStatus() || 1 != customInfoTable.getAuthStatus()) {//未更新认证状态时
            authStatus = checkCustom(customInfoTable, personStr, documentStr, recodeTable, merchantUserTable.getExternalUserId(), 1, null);
            customInfoTable.setAuthStatus(authStatus);
            customInfoTable.setKycVerifyUrl(merchantUserTable.getKycVerifyUrl());
            customInfoTable.setApplicantId(merchantUserTable.getApplicantId());
            customInfoTable.setSerial(merchantUserTable.getExternalUserId());
            customInfoRepository.save(customInfoTable);
            //添加身份认证图片
            getVerifyFile(sessionId, recodeTable, config, authStatus);
        }

        //通过后更新认证状态，并发送邮件
        if (1 != authStatus) {

            kycService.sendKycApproveEmail(customInfoTable);
        } else {
            kycService.sendUcardKycApproveEmail(customInfoTable);
        }
        // The merchant user row carries the comparison status, with its modify time stamped.
        merchantUserTable.setAuthStatus(authStatus);
        merchantUserTable.setModifyTime(new Date());
        cardMerchantUserRepository.save(merchantUserTable);
    }

    //更新兑换渠道kyc认证状态
    @Transactional(rollbackFor = Exception.class)
    public void remittanceChannelVerify(String sessionId, CustomKycVerifyRecodeTable recodeTable, String config, String personStr, String documentStr) throws ServiceException, IOException {
        // Approval for a remittance channel, following the bank card flow. A match resets the
        // failed-attempt counter to 0, and a mismatch sends sendKycApproveEmail. The channel's
        // link is cleared in both cases, while its applicant id is kept.
        CustomKycRemittanceChannelTable channelTable = kycRemittanceChannelRepository.findFirstById(recodeTable.getVerifyId());
        Integer authStatus = 1;
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(channelTable.getCustomId());
        if (null == customInfoTable.getAuthStatus() || 1 != customInfoTable.getAuthStatus()) {//未更新认证状态时
            authStatus = checkCustom(customInfoTable, personStr, documentStr, recodeTable, channelTable.getExternalUserId(), 1, null);
            customInfoTable.setAuthStatus(authStatus);
            customInfoTable.setKycVerifyUrl(channelTable.getKycVerifyUrl());
            customInfoTable.setApplicantId(channelTable.getApplicantId());
            customInfoTable.setSerial(channelTable.getExternalUserId());
            customInfoRepository.save(customInfoTable);
            //添加身份认证图片
            getVerifyFile(sessionId, recodeTable, config, authStatus);
        }

        //通过后更新认证状态，并发送邮件
        if (1 != authStatus) {
            kycService.sendKycApproveEmail(customInfoTable);
        } else {
            channelTable.setVerifyNum(0);
        }
        channelTable.setKycVerifyUrl(null);
        channelTable.setAuthStatus(authStatus);
        channelTable.setModifyTime(new Date());
        // lastVerifyTime is stamped on approval here and on rejection in updateAuthFail, so it
        // marks the latest verdict either way.
        channelTable.setLastVerifyTime(new Date());
        kycRemittanceChannelRepository.save(channelTable);
    }


    //提取客户信息比对
    //比对kyc信息
    @Transactional(rollbackFor = Exception.class)
    public Integer checkCustom(CustomInfoTable customInfoTable, String personStr, String documentStr, CustomKycVerifyRecodeTable recodeTable, String externalUserId, Integer flagType, String reason) throws ServiceException {

        // Compares the verified person and document with the stored customer, writes a comparison
        // row and returns 1 for a match or 0 otherwise. A gender of "M" maps to 1, and any other
        // value, including a missing one, maps to 2.
        JSONObject personJson = JSONObject.parseObject(personStr);
        Integer gender = "M".equals(personJson.getString("gender")) ? 1 : 2;
        JSONObject documentJson = JSONObject.parseObject(documentStr);
        String docType = null;
        if (!Strings.isNullOrEmpty(customInfoTable.getCardType())) {
            // Unlike getCardType, unknown codes give null here. A null type skips the
            // document-type comparison below.
            switch (customInfoTable.getCardType()) {
                case "PASSPOR":
                case "PASSPORT":
                    docType = "PASSPORT";
                    break;
                case "ID_CARD":
                    docType = "ID_CARD";
                    break;
                case "DRIVERS":
                    docType = "DRIVERS_LICENSE";
                    break;
                case "RESIDENCE_PERMIT":
                    docType = "RESIDENCE_PERMIT";
                    break;
                default:
                    docType = null;
                    break;
            }
        }
        Integer authStatus = null;
        // Missing id numbers become "" so they can be stored and compared without null checks.
        String kycIdNumber = Strings.isNullOrEmpty(personJson.getString("idNumber")) ? "" : personJson.getString("idNumber");
        String kycNumber = Strings.isNullOrEmpty(documentJson.getString("number")) ? "" : documentJson.getString("number");
        // A missing first name adds "" but a missing last name adds " ". Spaces are stripped
        // before comparing, so this changes only the stored name: firstName "Ann" with no last
        // name gives "Ann ".
        String kycName = (Strings.isNullOrEmpty(personJson.getString("firstName")) ? "" : personJson.getString("firstName")) +
                (Strings.isNullOrEmpty(personJson.getString("lastName")) ? " " : personJson.getString("lastName"));
        // The gate passes only if the country equals the document's country, the stored gender is
        // null or equal to the derived one, and the card type is blank, unknown, or maps to the
        // document's type. A null stored country throws here. Failing the gate gives status 0
        // without any name check.
        if (customInfoTable.getCountry().equals(documentJson.getString("country")) &&
                (customInfoTable.getGender() == null || customInfoTable.getGender() == gender) &&
                (Strings.isNullOrEmpty(customInfoTable.getCardType()) || docType == null || docType.equals(documentJson.getString("type")))) {
            String name = (Strings.isNullOrEmpty(customInfoTable.getFirstName()) ? "" : customInfoTable.getFirstName()) +
                    (Strings.isNullOrEmpty(customInfoTable.getLastName()) ? "" : customInfoTable.getLastName());
            String identity = customInfoTable.getIdentity();
            // Within the gate, either a name match or an identity match is enough. Stored
            // "Ann"+"Lee" and verified "ANN"+" LEE" both reduce to "annlee" and match. Differing
            // names still pass if the identity equals the person's idNumber or the document
            // number.
            if (!name.toLowerCase().replace(" ", "").equals(kycName.toLowerCase().replace(" ", "")) && (Strings.isNullOrEmpty(identity) || (!identity.equals(kycIdNumber) && !identity.equals(kycNumber)))) {
                authStatus = 0;
            } else {
                authStatus = 1;
            }
        } else {
            authStatus = 0;
        }
        // A row is written on every call, for success and failure callers alike. bankId receives
        // the record's verify id whatever the verify type.
        CustomKycApproveTable customKycApprove = new CustomKycApproveTable();
        customKycApprove.setCustomId(customInfoTable.getId());
        customKycApprove.setCId(customInfoTable.getCId());
        customKycApprove.setExternalUserId(externalUserId);
        customKycApprove.setBankId(recodeTable.getVerifyId());
        customKycApprove.setVerifyType(recodeTable.getVerifyType());
        customKycApprove.setVerifyMode(1);
        customKycApprove.setKycIdNumber(kycIdNumber);
        customKycApprove.setKycNumber(kycNumber);
        customKycApprove.setKycName(kycName);
        customKycApprove.setAddTime(new Date());
        // With flagType 1, a mismatch is saved as status 1, approveType 1 and a match as status 2,
        // approveType 2. Any other flagType, as the failure callers pass with 2, saves status 3,
        // approveType 2, and the provider's reason or a fixed fallback text when the reason is
        // empty.
        if (1 == flagType) {
            customKycApprove.setStatus((0 == authStatus) ? 1 : 2);
            customKycApprove.setApproveType(0 == authStatus ? 1 : 2);
        } else {
            customKycApprove.setStatus(3);
            customKycApprove.setApproveType(2);
            customKycApprove.setApproveDesc(Strings.isNullOrEmpty(reason) ? "其他" : reason);
        }
        customKycApproveRepository.save(customKycApprove);
        // The failure callers in updateAuthFail do not use the returned status; only the success
        // handlers store it.
        return authStatus;
    }


}
