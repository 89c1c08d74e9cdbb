package com.crm.rely.backend.core.entity.custom.kyc;

import java.io.Serializable;

/**
 * Stand-in for the shared library (com.crm.rely.backend) bean CallbackAliEntity:
 * the query, form or JSON parameters of the Alibaba ID Verification callback.
 */
public class CallbackAliEntity implements Serializable {
    private String transactionId;

    private String callbackToken;

    private String passed;

    private Integer subCode;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getCallbackToken() {
        return callbackToken;
    }

    public void setCallbackToken(String callbackToken) {
        this.callbackToken = callbackToken;
    }

    public String getPassed() {
        return passed;
    }

    public void setPassed(String passed) {
        this.passed = passed;
    }

    public Integer getSubCode() {
        return subCode;
    }

    public void setSubCode(Integer subCode) {
        this.subCode = subCode;
    }
}
