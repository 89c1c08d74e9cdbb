package com.aliyun.cloudauth_intl20220809.models;

import com.aliyun.cloudauth_intl20220809.Client;

/**
 * Stand-in for the Alibaba Cloud ID Verification SDK's CheckResult response (the SDK is not served
 * here): the HTTP status code and the decoded body.
 */
public class CheckResultResponse implements Client.StatusHolder {

    private Integer statusCode;

    private CheckResultResponseBody body;

    public Integer getStatusCode() {
        return statusCode;
    }

    @Override
    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public CheckResultResponseBody getBody() {
        return body;
    }

    public void setBody(CheckResultResponseBody body) {
        this.body = body;
    }
}
