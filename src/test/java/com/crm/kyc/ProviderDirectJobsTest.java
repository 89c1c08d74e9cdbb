/*
 * Drives each provider's own /kyc/<provider>/verify endpoints, where the request's config field
 * names the sys_kyc_config code to use. Each test chains the calls in the order they depend on:
 * the link first, then createApplicant, whose text answer becomes the applicantId that uploadImage
 * carries, with verifyFile set to a path already written under the upload folder. The image table
 * is checked after each upload. The Veriff and Ali tests also take the face path that customAuth
 * set to 1 selects, and for Ali the newest stored face image is the one handed on.
 */
package com.crm.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * J4 to J6: the provider-direct endpoints, with the KYC config row named by config.
 */
public class ProviderDirectJobsTest extends KycTestSupport {

    /**
     * Used here only to delete a Redis entry under a config code before the test inserts the row
     * with that code.
     */
    @Autowired
    private StringRedisTemplate redis;

    /**
     * Builds a GB request with verify type 1, verify id 1 and no custom id, then adds the config
     * code and the card type; GB stays even for the Veriff and Ali configs, and those calls still
     * succeed.
     */
    private JSONObject direct(String config, String externalUserId) {
        JSONObject request = request("GB", externalUserId, 1, 1, null);
        request.put("config", config);
        request.put("cardType", "PASSPOR");
        return request;
    }

    @Test
    public void sumsubDirectGivesLinkApplicantAndUpload() throws Exception {
        JSONObject request = direct("KYC_SUMSUB", "j4-user");
        JSONObject link = post("/kyc/sumsub/verify/getWebsdkLink", request);
        // The Sumsub link answers data as a JSON string rather than an object, so it is parsed
        // again before url is read.
        assertTrue(JSON.parseObject(link.getString("data")).getString("url").contains("externalUserId=j4-user"));
        // createApplicant answers plain text, the provider's applicant id, which uploadImage and
        // the image row are then keyed by.
        request.put("applicantId", postText("/kyc/sumsub/verify/createApplicant", request));
        request.put("verifyFile", uploadFile("/j4/front.png", "front"));
        assertEquals(200, post("/kyc/sumsub/verify/uploadImage", request).getIntValue("code"));
        // One upload of one file must give exactly one custom_kyc_image row for the applicant.
        assertEquals(1, count("SELECT COUNT(*) FROM custom_kyc_image WHERE applicant_id = ?", request.getString("applicantId")));
    }

    @Test
    public void veriffDirectGivesSessionApplicantAndUploadAndUsesTheFaceKeysForCustomAuth() throws Exception {
        JSONObject request = direct("KYC_VERIFF", "j5-user");
        // Veriff answers data as an object whose webUrl holds the session path under /v/.
        assertTrue(post("/kyc/veriff/verify/getWebsdkLink", request).getJSONObject("data").getString("webUrl").contains("/v/"));
        request.put("applicantId", postText("/kyc/veriff/verify/createApplicant", request));
        request.put("verifyFile", uploadFile("/j5/front.png", "front"));
        assertEquals(200, post("/kyc/veriff/verify/uploadImage", request).getIntValue("code"));
        assertEquals(1, count("SELECT COUNT(*) FROM custom_kyc_image WHERE applicant_id = ?", request.getString("applicantId")));

        // Clears any Redis entry under the new code before the row is written, so the endpoint
        // cannot answer from an entry left by an earlier run.
        redis.delete("KYC_VERIFF_FACE_ONLY");
        // The main key pair is unknown and only the face pair is real, so a request fails unless
        // it selects the face keys.
        jdbc.update("INSERT INTO sys_kyc_config (code, country, kyc_type, enable, value) VALUES ('KYC_VERIFF_FACE_ONLY', 'DE', 2, 1,"
                + " '{\"veriffBaseUrl\":\"http://localhost:8090\",\"veriffApiKey\":\"unknown\",\"veriffSecret\":\"unknown\","
                + "\"veriffFaceApiKey\":\"veriff-face-key\",\"veriffFaceSecret\":\"veriff-face-secret\"}')");
        JSONObject face = direct("KYC_VERIFF_FACE_ONLY", "j5-face");
        // Without customAuth the main keys are used and fail; data still comes back, with webUrl
        // null.
        assertNull(post("/kyc/veriff/verify/getWebsdkLink", face).getJSONObject("data").get("webUrl"));
        // customAuth 1 makes the same config use the veriffFaceApiKey and veriffFaceSecret pair,
        // and the link now works.
        face.put("customAuth", 1);
        assertTrue(post("/kyc/veriff/verify/getWebsdkLink", face).getJSONObject("data").getString("webUrl").contains("/v/"));
    }

    @Test
    public void aliDirectGivesTheTransactionUrlForDocumentsAndForTheNewestFaceImage() throws Exception {
        JSONObject document = direct("KYC_ALI", "j6-doc");
        assertTrue(post("/kyc/Ali/verify/getWebsdkLink", document).getJSONObject("data").getString("webUrl").contains("/ali/page/"));

        // A face request needs a real customer and bank card: verify type 5, the card id as verify
        // id, the customer as custom id.
        long customId = customer("CN", "Li", "Wei", "110101");
        JSONObject face = request("CN", "j6-face", 5, bankCard(customId), customId);
        face.put("config", "KYC_ALI");
        face.put("customAuth", 1);
        // No face image is stored for j6-face yet, so no face link can be made and webUrl is null.
        assertNull(post("/kyc/Ali/verify/getWebsdkLink", face).getJSONObject("data").get("webUrl"));
        // Two type 6 images go in for the same user, the older first; the link must pick the newer
        // one.
        jdbc.update("INSERT INTO custom_kyc_image (external_user_id, file_url, type) VALUES ('j6-face', ?, 6)", uploadFile("/j6/old.png", "old face"));
        jdbc.update("INSERT INTO custom_kyc_image (external_user_id, file_url, type) VALUES ('j6-face', ?, 6)", uploadFile("/j6/new.png", "new face"));
        JSONObject data = post("/kyc/Ali/verify/getWebsdkLink", face).getJSONObject("data");
        // Here webUrl is itself a JSON string, whose url ends with the page for the transaction id
        // that data reports as externalUserId.
        assertTrue(JSON.parseObject(data.getString("webUrl")).getString("url").endsWith("/ali/page/" + data.getString("externalUserId")));

        // the face the provider was given comes back with the result and is stored as the customer's
        finishAli(data.getString("externalUserId"), "Y", "200", "LI WEI", null);
        // The result is handled asynchronously, so the test polls until one type 6 row exists
        // under the transaction id.
        await(() -> count("SELECT COUNT(*) FROM custom_kyc_image WHERE external_user_id = ? AND type = 6", data.getString("externalUserId")) == 1);
        String stored = jdbc.queryForObject("SELECT file_url FROM custom_kyc_image WHERE external_user_id = ? AND type = 6", String.class, data.getString("externalUserId"));
        // The stored file reads back as new face, which shows the newer of the two images was the
        // one sent.
        assertEquals("new face", new String(Files.readAllBytes(Paths.get(upload + stored)), StandardCharsets.UTF_8));
    }
}
