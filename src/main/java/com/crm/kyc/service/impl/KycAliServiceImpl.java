/*
 * Runs an identity-verification (eKYC) flow through a cloud verification SDK. getWebsdkLink starts
 * a verification transaction and returns its web URL. callbackKycVerify later takes a queued
 * webhook message, queries that transaction's result and applies it to the record being verified.
 * The two halves are joined through CustomKycVerifyRecodeTable rows: the outbound row stores the
 * provider transaction id in externalUserId and the caller's original id in requestParam, and the
 * callback finds the row by transaction id and checks its token against the MD5 of requestParam. A
 * passed result is routed by verifyType to a per-type updater and a failed one to updateAuthFail,
 * while getVerifyFile saves returned media, decides automatic approval and writes a manual-review
 * row.
 */
package com.crm.kyc.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.cloudauth_intl20220809.models.CheckResultResponse;
import com.aliyun.cloudauth_intl20220809.models.CheckResultResponseBody;
import com.aliyun.cloudauth_intl20220809.models.InitializeResponse;
import com.aliyun.cloudauth_intl20220809.models.InitializeResponseBody;
import com.crm.kyc.dao.mapper.CustomKycVerifyRecodeMapper;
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
import com.crm.kyc.property.AliPropertyEntity;
import com.crm.kyc.service.FileFeignService;
import com.crm.kyc.service.KycAliService;
import com.crm.kyc.service.KycService;
import com.crm.kyc.service.SysConfigService;
import com.crm.kyc.service.SysKycConfigService;
import com.crm.kyc.util.KycAliUtil;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.file.CustomFileUploadEntity;
import com.crm.rely.backend.core.entity.custom.kyc.CallbackAliEntity;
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
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.UUIDUtil;
import com.google.common.base.Strings;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service with every collaborator field-injected. The helper methods below are called on
 * this instance directly, not through the Spring proxy, so they run inside the transaction started
 * by getWebsdkLink or callbackKycVerify.
 */
@Service
public class KycAliServiceImpl implements KycAliService {

    private static final Logger log = LoggerFactory.getLogger(KycAliServiceImpl.class);

    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private CustomKycVerifyRecodeRepository customKycVerifyRecodeRepository;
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
    @Autowired
    private CustomFileRepository customFileRepository;
    @Autowired
    private FinanceWithdrawRepository financeWithdrawRepository;
    @Autowired
    private FinanceAgentWithdrawRepository financeAgentWithdrawRepository;
    @Autowired
    private CustomBankRepository customBankRepository;
    @Autowired
    private CustomKycApproveRepository customKycApproveRepository;
    @Autowired
    private KycService kycService;
    @Autowired
    private CardMerchantUserRepository cardMerchantUserRepository;
    @Autowired
    private CustomKycRemittanceChannelRepository kycRemittanceChannelRepository;
    @Autowired
    private FileFeignService fileFeignService;

    /**
     * Root directory for stored files, "./upload" unless configured. Relative paths kept in the
     * database are appended to it, e.g. UPLOAD plus "/file//42/info" for customer 42.
     */
    @Value("${web.upload-path:./upload}")
    private String UPLOAD;

    /**
     * 创建eKYC方案并获取URL
     * @param customKycVerifyRecodeEntity
     * @param kycConfig
     * @return
     * @throws ServiceException
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto getWebsdkLink(CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity,SysKycConfigTable kycConfig) throws ServiceException {
        // The KYC config row's value holds JSON for the provider settings. A malformed value fails
        // here, before the try block, so the exception propagates and no record row is saved.
        AliPropertyEntity property = JSON.parseObject(kycConfig.getValue(),AliPropertyEntity.class);
        String result = null;
        //写日志
        CustomKycVerifyRecodeTable table = new CustomKycVerifyRecodeTable();
        // The log row starts as a copy of the incoming entity, including its addTime, which is
        // later reused as requestTime. requestType 0 marks an outbound initialize request, and
        // requestParam keeps the caller's external user id so the callback can rebuild the token
        // and the merchant business id from it.
        BeanUtils.copyProperties(customKycVerifyRecodeEntity,table);
        table.setRequestUrl(property.getAliBaseUrl());
        table.setRequestType(0);
        table.setRequestParam(customKycVerifyRecodeEntity.getExternalUserId());

        try {
            log.info("身份认证请求开始："+JSON.toJSONString(customKycVerifyRecodeEntity));
            InitializeResponse response = null;
            // customAuth == 1 selects face-comparison initialization against a face photo already
            // stored for this user. Any other value, including null, uses document-based
            // initialization with the entity's card type.
            if (customKycVerifyRecodeEntity.getCustomAuth() != null && 1 == customKycVerifyRecodeEntity.getCustomAuth()) {
                // Type 6 is the image type getVerifyFile uses when it saves face photos; only the
                // first match is sent.
                List<CustomKycImageTable> fileList =  customKycImageRepository.getCustomKycImageTableByExternalUserIdAndType(customKycVerifyRecodeEntity.getExternalUserId(),6);
                // With no stored photo the attempt is logged as failed, but a success result is
                // still returned. The entity then carries no web URL, so callers must check webUrl
                // rather than the result code.
                if (fileList == null || fileList.size() == 0) {
                    log.error("身份认证请求错误-fileList is null");
                    table.setIsSuccess(0);
                    table.setNote("系统错误");
                    table.setRequestTime(table.getAddTime());
                    customKycVerifyRecodeRepository.save(table);
                    return BaseResultDto.success(customKycVerifyRecodeEntity);
                }
                // Stored fileUrl values are relative, so the upload root is prepended before the
                // file service reads and base64-encodes the image.
                String filePath = FileProcessUtil.getPath(UPLOAD+fileList.get(0).getFileUrl()).toString();
                log.info("身份认证请求认证图片:"+filePath);

                CustomFileUploadEntity entity = new CustomFileUploadEntity();
                entity.setFilePath(filePath);
                BaseResultDto dto = fileFeignService.convertFileToBase64(entity);
                // A non-200 code from the file service also ends early: the note is saved and the
                // entity is returned without a URL.
                if (dto.getCode() != 200) {
                    log.error("身份认证请求错误-filePath is not");
                    table.setNote("系统错误");
                    table.setRequestTime(table.getAddTime());
                    customKycVerifyRecodeRepository.save(table);
                    return BaseResultDto.success(customKycVerifyRecodeEntity);
                }

                String imageBase64 = dto.getData().toString();
                // The MD5 of the external user id is passed to the provider here.
                // callbackKycVerify compares the returned callbackToken with the MD5 of the same
                // id, which it reads back from requestParam.
                response = KycAliUtil.initializeFace(property,customKycVerifyRecodeEntity.getExternalUserId(),customKycVerifyRecodeEntity.getMetaInfo(),MD5Util.getMD5(customKycVerifyRecodeEntity.getExternalUserId()),imageBase64);

            } else {
                response = KycAliUtil.initialize(property,customKycVerifyRecodeEntity.getExternalUserId(),customKycVerifyRecodeEntity.getMetaInfo(),MD5Util.getMD5(customKycVerifyRecodeEntity.getExternalUserId()),customKycVerifyRecodeEntity.getCardType());
            }
            // The transaction id and URL are read before the status check. A body without a result
            // throws and lands in the catch block, where the record is marked failed.
            InitializeResponseBody body = response.getBody();
            log.info("身份认证请求结束-"+JSON.toJSONString(body));
            table.setResponseParam(JSON.toJSONString(body));
            String transactionId = body.getResult().getTransactionId();
            String transactionUrl = body.getResult().getTransactionUrl();
            // Only HTTP 200 produces a URL, wrapped as a small JSON string: a URL U becomes
            // {"url":"U"}. Otherwise webUrl stays null.
            if (response.getStatusCode() != 200) {
                table.setIsSuccess(0);
            } else {
                table.setIsSuccess(1);
                result = "{\"url\":\""+transactionUrl+"\"}";
            }
            // The provider transaction id replaces the external user id in both the log row and
            // the returned entity. The callback later finds this row by that transaction id.
            table.setExternalUserId(transactionId);
            customKycVerifyRecodeEntity.setExternalUserId(transactionId);
            customKycVerifyRecodeEntity.setWebUrl(result);

        } catch (Exception e) {
            // Exceptions are swallowed: the row is saved with isSuccess 0, and the method still
            // returns success with whatever the entity held when the exception occurred.
            log.error("身份认证请求错误-"+property.getAliBaseUrl()+":"+e.getMessage());
            table.setIsSuccess(0);
            table.setNote("系统错误");
        }
        // requestTime reuses the addTime copied from the incoming entity rather than taking a
        // fresh timestamp.
        table.setRequestTime(table.getAddTime());
        customKycVerifyRecodeRepository.save(table);
        return BaseResultDto.success(customKycVerifyRecodeEntity);
    }

    /**
     * 认证结果入口
     * @param content
     * @throws Exception
     */
    @JmsListener(destination = "KYC_ALI_RECODE_CALLBACK")
    @Transactional(rollbackFor = Exception.class)
    public void callbackKycVerify(String content) throws Exception {
        log.info(String.format("KYC_ALI_RECODE_CALLBACK,content:%s",content));
        // The message body is a JSON verify-record entity whose requestParam holds the webhook
        // payload as a second JSON string carrying subCode, transactionId and callbackToken.
        CustomKycVerifyRecodeEntity entity = JSON.parseObject(content, CustomKycVerifyRecodeEntity.class);
        if (null == entity) {
            log.error("KYC_ALI_RECODE_CALLBACK,callbackEntity is null,content:{}", content);
            return;
        }
        CallbackAliEntity callbackAliEntity = JSON.parseObject(entity.getRequestParam(), CallbackAliEntity.class);
        Integer subCode = callbackAliEntity.getSubCode();
        String transactionId = callbackAliEntity.getTransactionId();
        String callbackToken = callbackAliEntity.getCallbackToken();

        // Finds the outbound row written by getWebsdkLink, whose externalUserId was set to the
        // transaction id. An unknown transaction is logged and dropped without writing a log row.
        CustomKycVerifyRecodeTable recodeTable = mapper.findCustomKycVerifyRecodeTableByExternalUserId(transactionId);
        if (null == recodeTable) {
            log.error("KYC_ALI_RECODE_CALLBACK,recodeTable is null,content:{}", content);
            return;
        }

        // The outbound row's requestParam is the user's original external id, and the callback
        // token must equal its MD5 digest. A mismatch skips the result query and is handled as a
        // failure with no check result.
        if (MD5Util.getMD5(recodeTable.getRequestParam()).equals(callbackToken)) { //校验token
            //查询eKYC方案的认证结果
            String config = "CUSTOM_VERIFY_KYC_PROPERTY";
            // verifyType 2 reads the entry KYC property and every other type reads the customer
            // one. The system config's value is a KYC config code, looked up together with the
            // record's country and enabled flag 1.
            if (2 == recodeTable.getVerifyType()) {
                config = "ENTRY_VERIFY_KYC_PROPERTY";
            }
            SysConfigTable sysConfigTable = sysConfigService.getByCode(config);
            // A missing config throws, which rolls back this transaction and leaves no callback
            // log row.
            if (sysConfigTable == null) {
                throw ServiceException.exception("system_error");
            }
            SysKycConfigTable sysKycConfigTable = sysKycConfigService.getByCodeAndCountryAndEnable(sysConfigTable.getValue(), recodeTable.getCountry(), 1);
            if (sysKycConfigTable == null) {
                throw ServiceException.exception("system_error");
            }

            AliPropertyEntity property = JSON.parseObject(sysKycConfigTable.getValue(), AliPropertyEntity.class);
            log.info("查询eKYC方案的认证结果请求开始-"+"TransactionId："+transactionId+"-merchantBizId:"+recodeTable.getRequestParam());
            // Queries the final result using the transaction id, with the original external user
            // id as the merchant business id, as the log line above shows.
            CheckResultResponse response = KycAliUtil.CheckResult(property,transactionId,recodeTable.getRequestParam());
            CheckResultResponseBody body = response.getBody();
            log.info("查询eKYC方案的认证结果请求结束-"+JSON.toJSONString(body));

            // The check counts as successful only when the HTTP status is 200, the body code is
            // "Success" and the result subCode is "200". Then passed "Y" applies the approval by
            // verifyType, and any other value goes to updateAuthFail.
            CheckResultResponseBody.CheckResultResponseBodyResult checkResult = body.getResult();
            //查询成功
            if(response.getStatusCode() == 200 && "Success".equals(body.getCode()) && "200".equals(checkResult.getSubCode())) {
                //Y表示通过
                if ("Y".equals(checkResult.getPassed())) {
                    // Types 1 and 2 set a status flag directly on the customer or user-entry row,
                    // and types 3 to 7 go through the helpers below. Other types change nothing,
                    // but the callback row is still logged.
                    switch (recodeTable.getVerifyType()){
                        case 1:
                            CustomInfoTable customInfoTable = customInfoRepository.findFirstById(recodeTable.getVerifyId());
                            customInfoTable.setAuthStatus(1);
                            customInfoRepository.save(customInfoTable);
                            break;
                        case 2:
                            UserEntryTable userEntryTable = userEntryRepository.findFirstById(recodeTable.getVerifyId());
                            userEntryTable.setVerifyStatus(1);
                            userEntryRepository.save(userEntryTable);
                            break;
                        case 3://提币
                            financeWithdraw(checkResult,recodeTable);
                            break;
                        case 4://提币
                            financeAgentWithdraw(checkResult,recodeTable);
                            break;
                        case 5://绑定银行卡
                            customBankVerify(checkResult,recodeTable);
                            break;
                        case 6://U卡商户用户认证
                            cardMerchantUserVerify(checkResult,recodeTable);
                            break;
                        case 7://U卡供货商认证
                            remittanceChannelVerify(checkResult,recodeTable);
                            break;
                        default:
                            break;
                    }
                } else {//认证失败
                    // Failure paths pass the webhook's own subCode. getVerifyFile replaces it with
                    // the check result's subCode whenever a result is present.
                    updateAuthFail(checkResult,recodeTable,String.valueOf(subCode));
                } // end if passed Y or N
            } else { // end status code
                updateAuthFail(checkResult,recodeTable,String.valueOf(subCode));
            }
        } else {
            // With a token mismatch there is no result, so no media is saved and the reason comes
            // from the webhook subCode alone. A null subCode becomes the string "null" and maps to
            // the generic reason.
            updateAuthFail(null,recodeTable,String.valueOf(subCode));
        }

        //写日志
        CustomKycVerifyRecodeTable table = new CustomKycVerifyRecodeTable();
        // Callback log row: requestType 1 marks an inbound webhook, the raw message is kept as
        // requestParam, and verify type and id are copied from the outbound row so both rows point
        // at the same target. It is written only if nothing above returned early or threw.
        BeanUtils.copyProperties(entity,table);
        table.setRequestUrl("/kyc/ali/webhook");
        table.setIsSuccess(1);
        table.setRequestType(1);
        table.setRequestParam(content);
        table.setAddTime(new Date());
        table.setExternalUserId(transactionId);
        table.setVerifyType(recodeTable.getVerifyType());
        table.setVerifyId(recodeTable.getVerifyId());
        customKycVerifyRecodeRepository.save(table);
    }

    /**
     * Acts only for types 5 to 7; other types return without changes. Each case clears the
     * target's KYC URL and applicant id, then writes a failed manual-review row through
     * getVerifyFile with flagType 2, unless the customer's authStatus is already 1.
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateAuthFail(CheckResultResponseBody.CheckResultResponseBodyResult checkResult, CustomKycVerifyRecodeTable recodeTable,String subCode) throws Exception {
        CustomInfoTable custom = null;
        switch (recodeTable.getVerifyType()){
            case 5://绑定银行卡
                CustomBankTable bankTable = customBankRepository.findFirstById(recodeTable.getVerifyId());
                bankTable.setKycVerifyUrl(null);
                bankTable.setApplicantId(null);
                customBankRepository.save(bankTable);
                custom = customInfoRepository.getFirstById(bankTable.getCustomId());
                if (custom.getAuthStatus() == null || 1 != custom.getAuthStatus()) {
                    getVerifyFile(checkResult,custom,recodeTable,2,subCode);
                }
                // The bank-card failure email is sent even when the customer was already
                // authenticated and no review row was written.
                kycService.sendKycFailEmail(custom,bankTable);
                break;
            case 6://U卡商户用户认证
                CardMerchantUserTable merchantUserTable = cardMerchantUserRepository.findFirstById(recodeTable.getVerifyId());
                merchantUserTable.setKycVerifyUrl(null);
                merchantUserTable.setApplicantId(null);
                cardMerchantUserRepository.save(merchantUserTable);
                custom = customInfoRepository.getFirstById(merchantUserTable.getCustomId());
                if (custom.getAuthStatus() != null && 1 == custom.getAuthStatus()) {
                    break;
                }
                getVerifyFile(checkResult,custom,recodeTable,2,subCode);
                break;
            case 7://U卡供货商认证
                CustomKycRemittanceChannelTable channelTable = kycRemittanceChannelRepository.findFirstById(recodeTable.getVerifyId());
                channelTable.setKycVerifyUrl(null);
                channelTable.setApplicantId(null);
                // Counts failed attempts per channel, so null becomes 1 and 2 becomes 3.
                // remittanceChannelVerify resets the counter to 0 on an automatic approval.
                channelTable.setVerifyNum(channelTable.getVerifyNum() == null ? 1 : channelTable.getVerifyNum() + 1);
                channelTable.setLastVerifyTime(new Date());
                kycRemittanceChannelRepository.save(channelTable);
                custom = customInfoRepository.getFirstById(channelTable.getCustomId());
                if (custom.getAuthStatus() != null && 1 == custom.getAuthStatus()) {
                    break;
                }
                getVerifyFile(checkResult,custom,recodeTable,2,subCode);
                break;
            default:
                break;
        }
    }


    /**
     * 获取文件
     * @param checkResult
     * @param customInfoTable
     * @param recodeTable
     * @param flagType 1表示审核通过；2表示审批失败
     * @param subCode
     * @return
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    public Integer getVerifyFile(CheckResultResponseBody.CheckResultResponseBodyResult checkResult,CustomInfoTable customInfoTable,CustomKycVerifyRecodeTable recodeTable,Integer flagType, String subCode) throws Exception {
        String kycName = "";
        String kycIdNumber = "";
        Integer authStatus = 0;
        //身份信息部分
        if (checkResult != null) {
            String extIdInfo = checkResult.getExtIdInfo();
            if (!Strings.isNullOrEmpty(extIdInfo)) {
                // extIdInfo and the ocrIdInfo inside it are nested JSON strings, so they are
                // parsed one level at a time.
                JSONObject extIdJson = JSON.parseObject(extIdInfo);
                if (!Strings.isNullOrEmpty(extIdJson.getString("ocrIdInfo"))) {
                    //姓名/识别的身份证ID
                    String ocrIdInfo = extIdJson.getString("ocrIdInfo");
                    JSONObject ocrIdInfoJson = JSON.parseObject(ocrIdInfo);
                    // Names are joined with no separator and compared with spaces stripped and case
                    // ignored, so "Li" plus "Wei" matches an OCR name "LI WEI".
                    String name = (Strings.isNullOrEmpty(customInfoTable.getFirstName()) ? "" : customInfoTable.getFirstName()) + (Strings.isNullOrEmpty(customInfoTable.getLastName()) ? "" : customInfoTable.getLastName());
                    kycName = ocrIdInfoJson.getString("name").replace(" ","");
                    // The ID-number match needs a non-empty stored identity and is exact and
                    // case-sensitive, unlike the name match.
                    kycIdNumber = ocrIdInfoJson.getString("idNumber");
                    if (name.replace(" ","").equalsIgnoreCase(kycName) || (!Strings.isNullOrEmpty(customInfoTable.getIdentity()) && customInfoTable.getIdentity().equals(kycIdNumber))) {
                        authStatus = 1;
                    }
                }
                // Each media item is written under UPLOAD + "/file//<customerId>/info" with a
                // random name, and the relative path is what gets stored: for customer 42 that is
                // "/file//42/info/<uuid>.png". Type codes are 1 for ID front, 2 for ID back, 6 for
                // face photo and 5 for video.
                if (!Strings.isNullOrEmpty(extIdJson.getString("idImage"))) {
                    // 身份证正面
                    String middlePath = "/file//"+customInfoTable.getId()+"/info";
                    String fileUrl = FileProcessUtil.getPath(UPLOAD+middlePath).toString();
                    //  获取文件位置
                    String fileName = UUIDUtil.getUUID()+".png";
                    // The upload happens before the database insert. A failed upload throws and
                    // rolls back the whole callback transaction.
                    uploadCustomFile(extIdJson.getString("idImage"),fileUrl,fileName,1);
                    //  保存到数据库
                    saveCustomFile(customInfoTable.getId(),1,middlePath+"/"+fileName,recodeTable,authStatus);
                }
                if (!Strings.isNullOrEmpty(extIdJson.getString("idBackImage"))) {
                    // 身份证反面
                    String middlePath = "/file//"+customInfoTable.getId()+"/info";
                    String fileUrl = FileProcessUtil.getPath(UPLOAD+middlePath).toString();
                    //  获取文件位置
                    String fileName = UUIDUtil.getUUID()+".png";
                    uploadCustomFile(extIdJson.getString("idBackImage"),fileUrl,fileName,2);
                    //  保存到数据库
                    saveCustomFile(customInfoTable.getId(),2,middlePath+"/"+fileName,recodeTable,authStatus);
                }
            }

            //人脸信息部分
            String extFaceInfo = checkResult.getExtFaceInfo();
            // Face media is saved independently of the ID part, even when extIdInfo is empty.
            if (!Strings.isNullOrEmpty(extFaceInfo)) {
                JSONObject extFaceJson = JSON.parseObject(extFaceInfo);
                if (!Strings.isNullOrEmpty(extFaceJson.getString("faceImg"))) {
                    //头像
                    String middlePath = "/file//"+customInfoTable.getId()+"/info";
                    String fileUrl = FileProcessUtil.getPath(UPLOAD+middlePath).toString();
                    //  获取文件位置
                    String fileName = UUIDUtil.getUUID()+".png";
                    uploadCustomFile(extFaceJson.getString("faceImg"),fileUrl,fileName,6);
                    //  保存到数据库
                    saveCustomFile(customInfoTable.getId(),6,middlePath+"/"+fileName,recodeTable,authStatus);
                }
                if (!Strings.isNullOrEmpty(extFaceJson.getString("docVideoUrl"))) {
                    //交互式认证视频
                    String middlePath = "/file//"+customInfoTable.getId()+"/info";
                    String fileUrl = FileProcessUtil.getPath(UPLOAD+middlePath).toString();
                    //  获取文件位置
                    String fileName = UUIDUtil.getUUID()+".mp4";
                    // The docVideoUrl value is handed to the file service as the content string
                    // and stored as an .mp4 with type 5.
                    uploadCustomFile(extFaceJson.getString("docVideoUrl"),fileUrl,fileName,5);
                    //  保存到数据库
                    saveCustomFile(customInfoTable.getId(),5,middlePath+"/"+fileName,recodeTable,authStatus);

                }

            }
            // From here on, the result's own subCode takes precedence over the webhook value
            // passed in.
            subCode = checkResult.getSubCode();
        } // end checkResult

        // 存储到人工审核表
        CustomKycApproveTable customKycApprove = new CustomKycApproveTable();
        customKycApprove.setCustomId(customInfoTable.getId());
        customKycApprove.setCId(customInfoTable.getCId());
        customKycApprove.setExternalUserId(recodeTable.getExternalUserId());
        // bankId receives verifyId for every verify type, not only for bank cards.
        customKycApprove.setBankId(recodeTable.getVerifyId());
        customKycApprove.setVerifyType(recodeTable.getVerifyType());
        customKycApprove.setVerifyMode(1);
        customKycApprove.setKycIdNumber(kycIdNumber);
        customKycApprove.setKycName(kycName);
        customKycApprove.setAddTime(new Date());
        // For flagType 1, no match (authStatus 0) gives status 1 and approveType 1, and a match
        // gives status 2 and approveType 2. For flagType 2, the status is always 3 with
        // approveType 2, and the reason follows subCode: 201 name and ID differ in the official
        // database, 202 identity not found, 204 face mismatch, 205 liveness risk, 206 business
        // policy limit, 207 official face check failed, 209 authoritative source error, 212
        // document anti-forgery risk, anything else "other".
        if (1 == flagType) {
            customKycApprove.setStatus(0 == authStatus ? 1 : 2);
            customKycApprove.setApproveType(0 == authStatus ? 1 : 2);
        } else {
            customKycApprove.setStatus(3);
            customKycApprove.setApproveType(2);
            if ("201".equals(subCode)) {
                customKycApprove.setApproveDesc("官方数据库中姓名和身份证不一致");
            } else if ("202".equals(subCode)) {
                customKycApprove.setApproveDesc("官方数据库查询不到身份信息");
            } else if ("204".equals(subCode)) {
                customKycApprove.setApproveDesc("人脸比对不一致");
            } else if ("205".equals(subCode)) {
                customKycApprove.setApproveDesc("活体检测存在风险");
            } else if ("206".equals(subCode)) {
                customKycApprove.setApproveDesc("业务策略限制");
            } else if ("207".equals(subCode)) {
                customKycApprove.setApproveDesc("官方数据库中人脸核验失败。可能不是同一人或活体照片质量较低");
            } else if ("209".equals(subCode)) {
                customKycApprove.setApproveDesc("权威比对源异常");
            } else if ("212".equals(subCode)) {
                customKycApprove.setApproveDesc("证件防伪检测存在风险");
            } else {
                customKycApprove.setApproveDesc("其他");
            }
        }
        customKycApproveRepository.save(customKycApprove);
        // Only types 6 and 7 send the failure email from here; type 5 sends its own in
        // updateAuthFail.
        if ((recodeTable.getVerifyType() == 6 || recodeTable.getVerifyType() == 7) && customKycApprove.getStatus() == 3) {
            kycService.sendKycVerifyFailEmail(customInfoTable,customKycApprove.getApproveDesc());
        }
        return authStatus;
    }

    /**
     * Hands base64 content, target directory, file name and type to the file service. Any non-200
     * code throws system_error, which rolls back the calling transaction.
     */
    public void uploadCustomFile(String fileBase64String,String filePath,String fileName,Integer fileType) throws Exception {
        CustomFileUploadEntity entity = new CustomFileUploadEntity();
        entity.setFileBase64String(fileBase64String);
        entity.setFilePath(filePath);
        entity.setFileName(fileName);
        entity.setFileType(fileType);
        BaseResultDto dto = fileFeignService.convertBase64ToFile(entity);
        if (dto.getCode() != 200) {
            throw ServiceException.exception("system_error");
        }
    }

    /**
     * Reloads the customer only to get its endUserId, and silently skips the insert when the
     * customer no longer exists. The image row is keyed by the record's externalUserId, which on
     * outbound rows is the provider transaction id.
     */
    public void saveCustomFile(Long customId, Integer type, String path, CustomKycVerifyRecodeTable recodeTable,Integer authStatus) {
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(customId);
        if (customInfoTable == null) {
            return;
        }
        CustomKycImageTable imageTable = new CustomKycImageTable();
        imageTable.setExternalUserId(recodeTable.getExternalUserId());
        imageTable.setFileUrl(path);
        imageTable.setEndUserId(customInfoTable.getEndUserId());
        imageTable.setType(type);
        imageTable.setVerifyType(recodeTable.getVerifyType());
        imageTable.setAddTime(new Date());
        customKycImageRepository.save(imageTable);
    }

    /**
     * 提款
     * @param checkResult
     * @param recodeTable
     */
    @Transactional(rollbackFor = Exception.class)
    public void financeWithdraw(CheckResultResponseBody.CheckResultResponseBodyResult checkResult, CustomKycVerifyRecodeTable recodeTable) throws Exception {
        // The withdrawal is found by the record's order serial, not by verifyId. A pass always
        // sets authStatus 1 on the withdrawal. If the customer is not yet authenticated, its KYC
        // URL, applicant id and the withdrawal's external user id (as serial) are copied onto the
        // customer; no media or review row is written.
        FinanceWithdrawTable withdrawTable = financeWithdrawRepository.getFirstBySerial(recodeTable.getOrderSerial());
        Integer authStatus = 1;
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(withdrawTable.getCustomId());
        if (null == customInfoTable.getAuthStatus() || 1 != customInfoTable.getAuthStatus()) {
            customInfoTable.setAuthStatus(authStatus);
            customInfoTable.setKycVerifyUrl(withdrawTable.getKycVerifyUrl());
            customInfoTable.setApplicantId(withdrawTable.getApplicantId());
            customInfoTable.setSerial(withdrawTable.getExternalUserId());
            customInfoRepository.save(customInfoTable);
        }
        withdrawTable.setAuthStatus(authStatus);
        financeWithdrawRepository.save(withdrawTable);
    }

    /**
     * 代理提款
     * @param checkResult
     * @param recodeTable
     */
    @Transactional(rollbackFor = Exception.class)
    public void financeAgentWithdraw(CheckResultResponseBody.CheckResultResponseBodyResult checkResult, CustomKycVerifyRecodeTable recodeTable) throws Exception {
        // Same steps as financeWithdraw, applied to the agent withdrawal table.
        FinanceAgentWithdrawTable withdrawTable = financeAgentWithdrawRepository.findFirstBySerial(recodeTable.getOrderSerial());
        Integer authStatus = 1;
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(withdrawTable.getCustomId());
        if (null == customInfoTable.getAuthStatus() || 1 != customInfoTable.getAuthStatus()) {
            customInfoTable.setAuthStatus(authStatus);
            customInfoTable.setKycVerifyUrl(withdrawTable.getKycVerifyUrl());
            customInfoTable.setApplicantId(withdrawTable.getApplicantId());
            customInfoTable.setSerial(withdrawTable.getExternalUserId());
            customInfoRepository.save(customInfoTable);
        }
        withdrawTable.setAuthStatus(authStatus);
        financeAgentWithdrawRepository.save(withdrawTable);
    }

    /**
     * 绑定银行卡
     * @param checkResult
     * @param recodeTable
     */
    @Transactional(rollbackFor = Exception.class)
    public void customBankVerify(CheckResultResponseBody.CheckResultResponseBodyResult checkResult, CustomKycVerifyRecodeTable recodeTable) throws Exception {
        CustomBankTable bankTable = customBankRepository.findFirstById(recodeTable.getVerifyId());

        Integer authStatus = 1;
        // 更新客户认证信息
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(bankTable.getCustomId());
        // If the customer is already authenticated, authStatus stays 1 and no review row is
        // written. Otherwise getVerifyFile decides the status, and a 0 is saved on the customer
        // too, leaving the outcome to manual review.
        if (null == customInfoTable.getAuthStatus() || 1 != customInfoTable.getAuthStatus()) {
            authStatus = getVerifyFile(checkResult,customInfoTable,recodeTable,1,null);
            customInfoTable.setAuthStatus(authStatus);
            customInfoTable.setKycVerifyUrl(bankTable.getKycVerifyUrl());
            customInfoTable.setApplicantId(bankTable.getApplicantId());
            customInfoTable.setSerial(bankTable.getExternalUserId());
            // Among the pass handlers, only this one also copies the transaction id onto the
            // customer's externalUserId.
            customInfoTable.setExternalUserId(recodeTable.getExternalUserId());
            customInfoRepository.save(customInfoTable);
        }
        // Status 1 sends the success email together with the bank row; status 0 sends the
        // approval-pending email through sendKycApproveEmail.
        if (1 == authStatus) {
            kycService.sendKycSuccessEmail(customInfoTable, bankTable);
        } else {
            kycService.sendKycApproveEmail(customInfoTable);
        }
        bankTable.setAuthStatus(authStatus);
        customBankRepository.save(bankTable);
    }

    /**
     * U卡商户用户认证
     * @param checkResult
     * @param recodeTable
     */
    @Transactional(rollbackFor = Exception.class)
    public void cardMerchantUserVerify(CheckResultResponseBody.CheckResultResponseBodyResult checkResult, CustomKycVerifyRecodeTable recodeTable) throws Exception {
        CardMerchantUserTable merchantUserTable = cardMerchantUserRepository.findFirstById(recodeTable.getVerifyId());
        Integer authStatus = 1;
        // 更新客户认证信息
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(merchantUserTable.getCustomId());
        // Same decision as customBankVerify. An automatic approval sends the card-specific
        // approval email; otherwise the general approval email is sent.
        if (null == customInfoTable.getAuthStatus() || 1 != customInfoTable.getAuthStatus()) {
            authStatus = getVerifyFile(checkResult,customInfoTable,recodeTable,1,null);
            customInfoTable.setAuthStatus(authStatus);
            customInfoTable.setKycVerifyUrl(merchantUserTable.getKycVerifyUrl());
            customInfoTable.setApplicantId(merchantUserTable.getApplicantId());
            customInfoTable.setSerial(merchantUserTable.getExternalUserId());
            customInfoRepository.save(customInfoTable);
        }
        if (1 != authStatus) {
            kycService.sendKycApproveEmail(customInfoTable);
        } else {
            kycService.sendUcardKycApproveEmail(customInfoTable);
        }
        merchantUserTable.setAuthStatus(authStatus);
        cardMerchantUserRepository.save(merchantUserTable);
    }

    /**
     * U卡供货商认证
     * @param checkResult
     * @param recodeTable
     */
    @Transactional(rollbackFor = Exception.class)
    public void remittanceChannelVerify(CheckResultResponseBody.CheckResultResponseBodyResult checkResult, CustomKycVerifyRecodeTable recodeTable) throws Exception {
        CustomKycRemittanceChannelTable channelTable = kycRemittanceChannelRepository.findFirstById(recodeTable.getVerifyId());
        Integer authStatus = 1;
        // 更新客户认证信息
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(channelTable.getCustomId());
        // Same decision as customBankVerify, except that an automatic approval sends no email.
        if (null == customInfoTable.getAuthStatus() || 1 != customInfoTable.getAuthStatus()) {
            authStatus = getVerifyFile(checkResult,customInfoTable,recodeTable,1,null);
            customInfoTable.setAuthStatus(authStatus);
            customInfoTable.setKycVerifyUrl(channelTable.getKycVerifyUrl());
            customInfoTable.setApplicantId(channelTable.getApplicantId());
            customInfoTable.setSerial(channelTable.getExternalUserId());
            customInfoRepository.save(customInfoTable);
        }
        if (1 != authStatus) {
            kycService.sendKycApproveEmail(customInfoTable);
        } else {
            // An automatic approval resets the failure counter that updateAuthFail increments.
            // lastVerifyTime is updated on every pass, whatever the status.
            channelTable.setVerifyNum(0);
        }
        channelTable.setAuthStatus(authStatus);
        channelTable.setLastVerifyTime(new Date());
        kycRemittanceChannelRepository.save(channelTable);
    }
}
