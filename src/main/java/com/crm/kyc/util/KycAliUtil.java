/*
 * Sends Alibaba Cloud ID Verification requests through its SDK, building a fresh client for each
 * call from the endpoint and key pair in an AliPropertyEntity. Document and face initialization
 * share one base request of product, scene, ids, callback token and URLs, and differ only in
 * whether they add a document type or a face picture. Result checks send a transaction id with the
 * same merchant biz id.
 */
package com.crm.kyc.util;

import com.aliyun.cloudauth_intl20220809.Client;
import com.aliyun.cloudauth_intl20220809.models.CheckResultRequest;
import com.aliyun.cloudauth_intl20220809.models.CheckResultResponse;
import com.aliyun.cloudauth_intl20220809.models.InitializeRequest;
import com.aliyun.cloudauth_intl20220809.models.InitializeResponse;
import com.aliyun.teaopenapi.models.Config;
import com.crm.kyc.property.AliPropertyEntity;

/**
 * Alibaba Cloud ID Verification (API 2022-08-09) calls through its SDK.
 */
public class KycAliUtil {

    /**
     * 证件认证初始化
     * @param merchantBizId 商户业务ID（外部用户ID）
     * @param metaInfo 客户端环境参数，透传
     * @param callbackToken 回调校验token
     * @param cardType 证件类型
     */
    public static InitializeResponse initialize(AliPropertyEntity property, String merchantBizId, String metaInfo, String callbackToken, String cardType) throws Exception {
        // The caller's card type is turned into an eight-digit code by getDocType before the
        // request is sent.
        return createClient(property).initialize(initializeRequest(property, merchantBizId, metaInfo, callbackToken).setDocType(getDocType(cardType)));
    }

    /**
     * 人脸认证初始化
     * @param faceBase64 比对用的人脸图片
     */
    public static InitializeResponse initializeFace(AliPropertyEntity property, String merchantBizId, String metaInfo, String callbackToken, String faceBase64) throws Exception {
        // Same base request as document initialization, carrying a face picture to compare against
        // instead of a document type.
        return createClient(property).initialize(initializeRequest(property, merchantBizId, metaInfo, callbackToken).setFacePictureBase64(faceBase64));
    }

    /**
     * 查询认证结果（含图片）
     */
    public static CheckResultResponse CheckResult(AliPropertyEntity property, String transactionId, String merchantBizId) throws Exception {
        // IsReturnImage "Y" asks the service to include the captured images in the result.
        return createClient(property).checkResult(new CheckResultRequest()
                .setTransactionId(transactionId)
                .setMerchantBizId(merchantBizId)
                .setIsReturnImage("Y"));
    }

    private static InitializeRequest initializeRequest(AliPropertyEntity property, String merchantBizId, String metaInfo, String callbackToken) {
        // The merchant biz id fills both the business id and the user id; the callback token comes
        // from the caller while callback and return URLs come from the property.
        return new InitializeRequest()
                .setProductCode(property.getProductCode())
                .setSceneCode(property.getSceneCode())
                .setMerchantBizId(merchantBizId)
                .setMerchantUserId(merchantBizId)
                .setMetaInfo(metaInfo)
                .setCallbackUrl(property.getCallbackUrl())
                .setCallbackToken(callbackToken)
                .setReturnUrl(property.getReturnUrl());
    }

    private static Client createClient(AliPropertyEntity property) throws Exception {
        // A new client per call, so an edited property takes effect on the next call; nothing is
        // cached between calls.
        return new Client(new Config()
                .setEndpoint(property.getAliBaseUrl())
                .setAccessKeyId(property.getAccessKeyId())
                .setAccessKeySecret(property.getAccessKeySecret()));
    }

    /**
     * 8位证件类型：身份证为中国内地居民身份证（00000001），其他按护照（01000000）
     */
    private static String getDocType(String cardType) {
        // Only the exact string ID_CARD selects the first code; any other value, null or "id_card"
        // included, gets 01000000.
        return "ID_CARD".equals(cardType) ? "00000001" : "01000000";
    }
}
