/*
 * Holds the CheckResult answer that Client decodes with fastjson through these JSONField names;
 * the SDK's own models extend TeaModel and map names with NameInMap.
 */
package com.aliyun.cloudauth_intl20220809.models;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Stand-in for the Alibaba Cloud ID Verification SDK's CheckResult response body (the SDK is not
 * served here), bound to the API's JSON names.
 */
public class CheckResultResponseBody {

    @JSONField(name = "RequestId")
    private String requestId;

    @JSONField(name = "Code")
    private String code;

    @JSONField(name = "Message")
    private String message;

    @JSONField(name = "Result")
    private CheckResultResponseBodyResult result;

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

    public CheckResultResponseBodyResult getResult() {
        return result;
    }

    public void setResult(CheckResultResponseBodyResult result) {
        this.result = result;
    }

    public static class CheckResultResponseBodyResult {

        @JSONField(name = "Passed")
        private String passed;

        @JSONField(name = "SubCode")
        private String subCode;

        @JSONField(name = "ExtIdInfo")
        private String extIdInfo;

        @JSONField(name = "ExtFaceInfo")
        private String extFaceInfo;

        public String getPassed() {
            return passed;
        }

        public void setPassed(String passed) {
            this.passed = passed;
        }

        public String getSubCode() {
            return subCode;
        }

        public void setSubCode(String subCode) {
            this.subCode = subCode;
        }

        public String getExtIdInfo() {
            return extIdInfo;
        }

        public void setExtIdInfo(String extIdInfo) {
            this.extIdInfo = extIdInfo;
        }

        public String getExtFaceInfo() {
            return extFaceInfo;
        }

        public void setExtFaceInfo(String extFaceInfo) {
            this.extFaceInfo = extFaceInfo;
        }
    }
}
