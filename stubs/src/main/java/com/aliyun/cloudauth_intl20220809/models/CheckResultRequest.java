package com.aliyun.cloudauth_intl20220809.models;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Alibaba Cloud ID Verification SDK's CheckResult request (the SDK is not served
 * here): each setter records one API parameter under its API name.
 */
public class CheckResultRequest {

    private final Map<String, String> params = new LinkedHashMap<>();

    public Map<String, String> toMap() {
        return params;
    }

    public CheckResultRequest setTransactionId(String transactionId) {
        params.put("TransactionId", transactionId);
        return this;
    }

    public CheckResultRequest setMerchantBizId(String merchantBizId) {
        params.put("MerchantBizId", merchantBizId);
        return this;
    }

    public CheckResultRequest setIsReturnImage(String isReturnImage) {
        params.put("IsReturnImage", isReturnImage);
        return this;
    }
}
