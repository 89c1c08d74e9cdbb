/*
 * Talks to Sumsub over OkHttp and verifies its webhooks. Outbound calls all pass through send,
 * which signs timestamp, method, path and body and adds the token and timestamp headers.
 * createApplicant and addDocument read one value from a successful response and close it, while
 * getInspectionsFile hands back an open body that the caller must close, which getFile does while
 * writing it to disk. Incoming callbacks are read once with getContent and checked with isSigned,
 * built on the same hex HMAC helper that KycVeriffUtil also calls.
 */
package com.crm.kyc.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.kyc.constants.DocType;
import com.crm.kyc.property.SumsubPropertyEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.springframework.util.StreamUtils;

/**
 * Sumsub API calls. Every request is signed: X-App-Access-Sig is the HMAC-SHA256 of
 * ts + METHOD + path with query + body, keyed with the secret key.
 */
public class KycSumsubUtil {

    /**
     * One shared client for every call, so OkHttp's connection pool and threads are reused across
     * requests.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Used for the applicant creation body; the multipart upload sets its own part types.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * 读取回调内容
     * @param request 请求
     * @param response 响应
     * @return 请求体
     */
    public static String getContent(HttpServletRequest request, HttpServletResponse response) throws ServiceException {
        try {
            // The request stream can be read only once, so this exact string must be the one
            // passed to isSigned.
            return StreamUtils.copyToString(request.getInputStream(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Any read failure surfaces as the system_error message key.
            throw ServiceException.exception("system_error");
        }
    }

    /**
     * 校验回调签名
     * @param secrets 回调密钥，任一密钥算出的请求体 HMAC-SHA256 与签名相同即通过
     * @param content 请求体
     * @param signature 请求头中的签名
     */
    public static boolean isSigned(String[] secrets, String content, String signature) throws ServiceException {
        // A request with no signature header is rejected before any hashing; a null content would
        // throw below instead.
        if (signature == null) {
            return false;
        }
        // The body is hashed as its UTF-8 bytes, so content must be exactly the text getContent
        // returned.
        byte[] body = content.getBytes(StandardCharsets.UTF_8);
        try {
            // Each secret is tried in order and the first match wins; an empty array gives false.
            for (String secret : secrets) {
                // MessageDigest.isEqual takes time independent of where the bytes first differ;
                // the computed value is lowercase hex, so an uppercase signature such as "AB12…"
                // never matches "ab12…".
                if (MessageDigest.isEqual(hmacSha256(secret, body).getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8))) {
                    return true;
                }
            }
            return false;
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // Raised only when HmacSHA256 is unavailable or the key is rejected, and reported as
            // system_error rather than false.
            throw ServiceException.exception("system_error");
        }
    }

    /**
     * POST请求
     * @param url 接口路径（含参数）
     */
    public static Response sendPost(SumsubPropertyEntity property, String url, RequestBody body) throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        // send prefixes the base URL and signs this same string, so the query must already be
        // inside url.
        return send(property, "POST", url, body);
    }

    /**
     * 创建申请人
     * @return 申请人ID
     */
    public static String createApplicant(SumsubPropertyEntity property, String externalUserId) throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        JSONObject applicant = new JSONObject();
        applicant.put("externalUserId", externalUserId);
        // The level name sits in the query string and is therefore part of the signed text; a null
        // level name becomes the literal text null.
        String url = "/resources/applicants?levelName=" + property.getLevelName();
        // Built from bytes, so the body can be written twice, once into the signature buffer and
        // once onto the wire.
        try (Response response = sendPost(property, url, RequestBody.create(applicant.toJSONString().getBytes(StandardCharsets.UTF_8), JSON_TYPE))) {
            // The body is read before the status check so a failure message can include what
            // Sumsub returned.
            String result = response.body() != null ? response.body().string() : null;
            if (!response.isSuccessful()) {
                throw new IOException("createApplicant " + response.code() + ": " + result);
            }
            return JSON.parseObject(result).getString("id");
        }
    }

    /**
     * 上传证件图片
     * @return 图片ID
     */
    public static String addDocument(SumsubPropertyEntity property, String applicantId, File file, DocType docType) throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        JSONObject metadata = new JSONObject();
        // The enum constant name is sent as idDocType, so renaming a DocType constant changes what
        // Sumsub receives.
        metadata.put("idDocType", docType.name());
        // A form with a metadata JSON part and a content part holding the file, whose bytes are
        // read fully into memory.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("metadata", metadata.toJSONString())
                .addFormDataPart("content", file.getName(), RequestBody.create(Files.readAllBytes(file.toPath()), MediaType.parse("application/octet-stream")))
                .build();
        // The multipart body is also in memory and its boundary is fixed once built, so the signed
        // bytes and the sent bytes agree.
        try (Response response = sendPost(property, "/resources/applicants/" + applicantId + "/info/idDoc", body)) {
            if (!response.isSuccessful()) {
                throw new IOException("addDocument " + response.code());
            }
            // The new image's id comes from the X-Image-Id header rather than the body; null if
            // the header is absent.
            return response.header("X-Image-Id");
        }
    }

    /**
     * 下载审核后的图片
     * @return 图片内容
     */
    public static ResponseBody getInspectionsFile(SumsubPropertyEntity property, String inspectionId, String imageId) throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        // GET has no body, so only timestamp, method and path are signed; on success the response
        // is not closed here because the caller owns it through its body.
        Response response = send(property, "GET", "/resources/inspections/" + inspectionId + "/resources/" + imageId, null);
        if (!response.isSuccessful()) {
            // With no body handed out, closing here releases the connection.
            response.close();
            throw new IOException("getInspectionsFile " + response.code());
        }
        // The body still streams from the open connection; the caller must close it, for example
        // through getFile.
        return response.body();
    }

    /**
     * 写入文件
     * @param body 内容
     * @param fileUrl 文件路径
     */
    public static void getFile(ResponseBody body, String fileUrl) throws IOException {
        // Try-with-resources closes the body, and with it the connection, after writing or on
        // error.
        try (ResponseBody content = body) {
            // bytes() loads the whole image into memory; an existing file is overwritten, and a
            // missing parent folder makes the write fail.
            Files.write(Paths.get(fileUrl), content.bytes());
        }
    }

    /**
     * @return the lowercase hex HMAC-SHA256 of the data, keyed with the secret
     */
    public static String hmacSha256(String secret, byte[] data) throws NoSuchAlgorithmException, InvalidKeyException {
        // A new Mac per call, because Mac instances are not thread-safe and this method is shared
        // by every request.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data)) {
            // Two lowercase hex digits per byte with a leading zero, so the result is always 64
            // characters; byte 10 gives "0a", byte -1 gives "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Response send(SumsubPropertyEntity property, String method, String url, RequestBody body) throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        // Unix time in seconds; this one value is both the X-App-Access-Ts header and the start of
        // the signed text, so they always agree.
        long ts = System.currentTimeMillis() / 1000;
        // Timestamp, method and path are joined without separators, e.g. ts 1000 gives
        // "1000POST/resources/applicants?levelName=…", followed by the raw body bytes.
        Buffer signed = new Buffer().writeUtf8(ts + method + url);
        // Writing the body here is its first write, so only bodies that can be written more than
        // once work with send.
        if (body != null) {
            body.writeTo(signed);
        }
        Request request = new Request.Builder()
                .url(property.getSunsubTestBaseUrl() + url)
                .header("X-App-Token", property.getSunsubAppToken())
                .header("X-App-Access-Ts", String.valueOf(ts))
                .header("X-App-Access-Sig", hmacSha256(property.getSunsubSecretKey(), signed.readByteArray()))
                .method(method, body)
                .build();
        // Synchronous call; the caller owns the returned response and must close it.
        return CLIENT.newCall(request).execute();
    }
}
