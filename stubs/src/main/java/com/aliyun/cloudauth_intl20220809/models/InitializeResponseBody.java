package com.aliyun.cloudauth_intl20220809.models;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Stand-in for the Alibaba Cloud ID Verification SDK's Initialize response body (the SDK is not
 * served here), bound to the API's JSON names.
 */
public class InitializeResponseBody {

    /**
     * Bound with fastjson's JSONField in this stub; the SDK maps these names with Tea's NameInMap.
     */
    @JSONField(name = "RequestId")
    private String requestId;

    @JSONField(name = "Code")
    private String code;

    @JSONField(name = "Message")
    private String message;

    @JSONField(name = "Result")
    private InitializeResponseBodyResult result;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public InitializeResponseBodyResult getResult() {
        return result;
    }

    public void setResult(InitializeResponseBodyResult result) {
        this.result = result;
    }

    public static class InitializeResponseBodyResult {

        @JSONField(name = "TransactionId")
        private String transactionId;

        @JSONField(name = "TransactionUrl")
        private String transactionUrl;

        public String getTransactionId() {
            return transactionId;
        }

        public void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
        }

        public String getTransactionUrl() {
            return transactionUrl;
        }

        public void setTransactionUrl(String transactionUrl) {
            this.transactionUrl = transactionUrl;
        }
    }
}
