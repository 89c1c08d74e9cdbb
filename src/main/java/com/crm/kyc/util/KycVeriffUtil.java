/*
 * Calls the Veriff API over OkHttp, sending every request through send, which attaches the API key
 * and an HMAC-SHA256 from KycSumsubUtil's helper. The signed payload is the JSON body for POST and
 * PATCH and the path id for GET, and each public method builds that payload to match. Session
 * creation and submission return the response unread for the caller to read and close; image
 * upload and media listing parse one value and close it; single-media download returns an open
 * body.
 */
package com.crm.kyc.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.kyc.entity.ImageEntity;
import com.crm.kyc.property.VeriffPropertyEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Veriff API calls. X-AUTH-CLIENT carries the API key and X-HMAC-SIGNATURE the HMAC-SHA256,
 * keyed with the shared secret, of the request body, or of the id in the path for a GET.
 */
public class KycVeriffUtil {

    /**
     * One client reused by all Veriff calls, so its connection pool is shared.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private static final MediaType JSON_TYPE = MediaType.parse("application/json");

    /**
     * 创建会话
     * @param docType 证件类型，null时不传
     * @param vendorData 外部用户ID
     */
    public static Response createSession(VeriffPropertyEntity property, CustomInfoTable custom, String docType, String vendorData, String endUserId) throws IOException {
        // The person object stays empty with no customer; fastjson leaves null values out when
        // writing by default, so missing fields are not sent.
        JSONObject person = new JSONObject();
        if (custom != null) {
            person.put("firstName", custom.getFirstName());
            person.put("lastName", custom.getLastName());
            person.put("idNumber", custom.getIdentity());
        }
        JSONObject verification = new JSONObject();
        verification.put("callback", property.getCallbackUrl());
        verification.put("person", person);
        // The document block appears only when a type is given.
        if (docType != null) {
            JSONObject document = new JSONObject();
            document.put("type", docType);
            verification.put("document", document);
        }
        verification.put("vendorData", vendorData);
        verification.put("endUserId", endUserId);
        // The response is returned unread and open; the caller must read and close it.
        return send(property, "POST", "/v1/sessions", wrap("verification", verification));
    }

    /**
     * 提交会话
     */
    public static Response submittedSession(VeriffPropertyEntity property, String sessionId) throws IOException {
        JSONObject verification = new JSONObject();
        verification.put("status", "submitted");
        // PATCH moves the session to status submitted; the response is again left open for the
        // caller.
        return send(property, "PATCH", "/v1/sessions/" + sessionId, wrap("verification", verification));
    }

    /**
     * 上传图片
     * @param context document-front或document-back
     * @return 图片ID
     */
    public static String media(VeriffPropertyEntity property, String sessionId, String base64, String context) throws IOException {
        JSONObject image = new JSONObject();
        image.put("context", context);
        // Content is always labelled a PNG data URI, so base64 must hold only the encoded image
        // bytes with no data-URI prefix of its own.
        image.put("content", "data:image/png;base64," + base64);
        try (Response response = send(property, "POST", "/v1/sessions/" + sessionId + "/media", wrap("image", image))) {
            String result = response.body() != null ? response.body().string() : null;
            if (!response.isSuccessful()) {
                throw new IOException("media " + response.code() + ": " + result);
            }
            // The id is read from the image object of the response; a success body without that
            // object throws NullPointerException here.
            return JSON.parseObject(result).getJSONObject("image").getString("id");
        }
    }

    /**
     * 获取会话的全部图片
     */
    public static List<ImageEntity> getSessionMedia(VeriffPropertyEntity property, String sessionId) throws IOException {
        // For a GET the signed payload is the session id itself, since there is no body.
        try (Response response = send(property, "GET", "/v1/sessions/" + sessionId + "/media", sessionId)) {
            String result = response.body() != null ? response.body().string() : null;
            if (!response.isSuccessful()) {
                throw new IOException("getSessionMedia " + response.code() + ": " + result);
            }
            return JSON.parseArray(JSON.parseObject(result).getString("images"), ImageEntity.class);
        }
    }

    /**
     * 下载图片
     * @return 图片内容
     */
    public static ResponseBody getMedia(VeriffPropertyEntity property, String mediaId) throws IOException {
        // Signed with the media id; on success the response stays open for the caller through its
        // body.
        Response response = send(property, "GET", "/v1/media/" + mediaId, mediaId);
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("getMedia " + response.code());
        }
        // The caller must close this body to release the connection.
        return response.body();
    }

    private static String wrap(String name, JSONObject value) {
        JSONObject body = new JSONObject();
        body.put(name, value);
        // Builds a one-key envelope such as {"image":{…}}, the shape every POST and PATCH body
        // here takes.
        return body.toJSONString();
    }

    /**
     * @param payload the JSON body of a POST or PATCH, the path id of a GET
     */
    private static Response send(VeriffPropertyEntity property, String method, String path, String payload) throws IOException {
        String signature;
        try {
            // The exact payload string is hashed and the body below is built from the same string,
            // so signature and body match; a null payload throws NullPointerException.
            signature = KycSumsubUtil.hmacSha256(property.getVeriffSecret(), payload.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            // Algorithm or key errors are rethrown as IOException, so callers handle a single
            // checked type.
            throw new IOException(e);
        }
        // OkHttp rejects a body on GET, so only other methods carry the payload, while a GET's
        // payload still feeds the signature.
        RequestBody body = "GET".equals(method) ? null : RequestBody.create(payload.getBytes(StandardCharsets.UTF_8), JSON_TYPE);
        // Content-Type is sent as a header on every call, GET included.
        Request request = new Request.Builder()
                .url(property.getVeriffBaseUrl() + path)
                .header("X-AUTH-CLIENT", property.getVeriffApiKey())
                .header("X-HMAC-SIGNATURE", signature)
                .header("Content-Type", "application/json")
                .method(method, body)
                .build();
        return CLIENT.newCall(request).execute();
    }
}
