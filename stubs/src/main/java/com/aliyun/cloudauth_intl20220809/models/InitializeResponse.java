package com.aliyun.cloudauth_intl20220809.models;

import com.aliyun.cloudauth_intl20220809.Client;

/**
 * Stand-in for the Alibaba Cloud ID Verification SDK's Initialize response (the SDK is not served
 * here): the HTTP status code and the decoded body.
 */
public class InitializeResponse implements Client.StatusHolder {

    private Integer statusCode;

    private InitializeResponseBody body;

    public Integer getStatusCode() {
        return statusCode;
    }

    @Override
    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public InitializeResponseBody getBody() {
        return body;
    }

    public void setBody(InitializeResponseBody body) {
        this.body = body;
    }
}
