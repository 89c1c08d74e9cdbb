/*
 * Posts each action as a signed form with OkHttp and decodes the answer with fastjson into the
 * response models.
 */
package com.aliyun.cloudauth_intl20220809;

import com.alibaba.fastjson.JSON;
import com.aliyun.cloudauth_intl20220809.models.CheckResultRequest;
import com.aliyun.cloudauth_intl20220809.models.CheckResultResponse;
import com.aliyun.cloudauth_intl20220809.models.CheckResultResponseBody;
import com.aliyun.cloudauth_intl20220809.models.InitializeRequest;
import com.aliyun.cloudauth_intl20220809.models.InitializeResponse;
import com.aliyun.cloudauth_intl20220809.models.InitializeResponseBody;
import com.aliyun.teaopenapi.models.Config;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the Alibaba Cloud ID Verification SDK client, API version 2022-08-09 (the SDK is
 * not served here). Each call posts the action's parameters as a form to the endpoint, with the
 * access key id and a signature: lowercase hex HMAC-SHA256, keyed with the secret, of the sorted
 * "name=value" pairs joined by "&".
 */
public class Client {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private final Config config;

    public Client(Config config) throws Exception {
        this.config = config;
    }

    public InitializeResponse initialize(InitializeRequest request) throws Exception {
        InitializeResponse response = new InitializeResponse();
        String body = call("Initialize", request.toMap(), response);
        response.setBody(JSON.parseObject(body, InitializeResponseBody.class));
        return response;
    }

    public CheckResultResponse checkResult(CheckResultRequest request) throws Exception {
        CheckResultResponse response = new CheckResultResponse();
        String body = call("CheckResult", request.toMap(), response);
        response.setBody(JSON.parseObject(body, CheckResultResponseBody.class));
        return response;
    }

    private String call(String action, Map<String, String> params, StatusHolder holder) throws Exception {
        Map<String, String> signed = new TreeMap<>(params);
        signed.put("Action", action);
        signed.put("Version", "2022-08-09");
        signed.put("AccessKeyId", config.getAccessKeyId());
        StringBuilder text = new StringBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            form.add(entry.getKey(), entry.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(config.getAccessKeySecret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder signature = new StringBuilder();
        for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
            signature.append(String.format("%02x", b));
        }
        form.add("Signature", signature.toString());
        Request request = new Request.Builder().url(config.getEndpoint()).post(form.build()).build();
        // A 4xx or 5xx answer is returned here with its status code and body, whereas the
        // Tea-based SDK client throws a TeaException for it.
        try (Response response = HTTP.newCall(request).execute()) {
            holder.setStatusCode(response.code());
            return response.body() == null ? null : response.body().string();
        }
    }

    /**
     * What both responses have in common: the HTTP status code.
     */
    public interface StatusHolder {
        void setStatusCode(Integer statusCode);
    }
}
