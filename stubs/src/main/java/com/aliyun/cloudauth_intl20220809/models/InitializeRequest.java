package com.aliyun.cloudauth_intl20220809.models;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Alibaba Cloud ID Verification SDK's Initialize request (the SDK is not served
 * here): each setter records one API parameter under its API name.
 */
public class InitializeRequest {

    private final Map<String, String> params = new LinkedHashMap<>();

    public Map<String, String> toMap() {
        return params;
    }

    private InitializeRequest put(String name, String value) {
        // A null value is skipped, so it leaves any earlier value for that parameter in place,
        // whereas the SDK's setter assigns the field and so clears it.
        if (value != null) {
            params.put(name, value);
        }
        return this;
    }

    public InitializeRequest setProductCode(String productCode) {
        return put("ProductCode", productCode);
    }

    public InitializeRequest setSceneCode(String sceneCode) {
        return put("SceneCode", sceneCode);
    }

    public InitializeRequest setMerchantBizId(String merchantBizId) {
        return put("MerchantBizId", merchantBizId);
    }

    public InitializeRequest setMerchantUserId(String merchantUserId) {
        return put("MerchantUserId", merchantUserId);
    }

    public InitializeRequest setMetaInfo(String metaInfo) {
        return put("MetaInfo", metaInfo);
    }

    public InitializeRequest setDocType(String docType) {
        return put("DocType", docType);
    }

    public InitializeRequest setCallbackUrl(String callbackUrl) {
        return put("CallbackUrl", callbackUrl);
    }

    public InitializeRequest setCallbackToken(String callbackToken) {
        return put("CallbackToken", callbackToken);
    }

    public InitializeRequest setReturnUrl(String returnUrl) {
        return put("ReturnUrl", returnUrl);
    }

    public InitializeRequest setFacePictureBase64(String facePictureBase64) {
        return put("FacePictureBase64", facePictureBase64);
    }
}
