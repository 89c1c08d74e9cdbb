/*
 * Exercises the country-routed /kyc/verify endpoints, where the request's country picks the
 * provider of the enabled config row for it; the KYC_BAD rows below pair GB with Sumsub (type 1),
 * DE with Veriff (type 2) and CN with Ali (type 3). Tests follow the order the calls need: a link
 * or createApplicant first, then uploadImage with that applicantId and verifyFile paths that
 * already exist under the upload folder. The rest check refusals: a country with no enabled row, a
 * row with an unknown provider type, a path that leaves the upload folder, and wrong credentials,
 * which are recorded as failed requests.
 */
package com.crm.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * J1 to J3 through /kyc/verify, routed by the config's enabled row for the country, and the rules
 * the routing, the uploads and the provider calls rest on.
 */
public class RoutedJobsTest extends KycTestSupport {

    /**
     * Used only to delete the Redis entry under a config code before the test inserts that config.
     */
    @Autowired
    private StringRedisTemplate redis;

    @Test
    public void websdkLinkIsTheProvidersLinkForTheCountryAndIsRecorded() {
        // One customer id is used as both verify id and custom id for all three countries, so the
        // record count below is keyed on that one id.
        long customId = customer("DE", "Ann", "Lee", "X1");
        JSONObject sumsub = post("/kyc/verify/getWebsdkLink", request("GB", "j1-gb", 1, customId, customId));
        assertTrue(JSON.parseObject(sumsub.getString("data")).getString("url").contains("externalUserId=j1-gb"));
        JSONObject veriff = post("/kyc/verify/getWebsdkLink", request("DE", "j1-de", 1, customId, customId)).getJSONObject("data");
        // Veriff's webUrl holds the session id that data also reports as applicantId.
        assertTrue(veriff.getString("webUrl").contains("/v/" + veriff.getString("applicantId")));
        JSONObject ali = post("/kyc/verify/getWebsdkLink", request("CN", "j1-cn", 1, customId, customId)).getJSONObject("data");
        assertTrue(ali.getString("webUrl").contains("/ali/page/" + ali.getString("externalUserId")));
        // Each successful link request writes a custom_kyc_verify_recode row with request_type 0
        // and is_success 1, so three countries give three rows.
        assertEquals(3, count("SELECT COUNT(*) FROM custom_kyc_verify_recode WHERE request_type = 0 AND is_success = 1"
                + " AND verify_id = ? AND country IN ('GB', 'DE', 'CN')", customId));
    }

    @Test
    public void createApplicantAnswersTheProvidersIdAndSumsubRefusesARepeat() throws Exception {
        String sumsub = postText("/kyc/verify/createApplicant", request("GB", "j2-gb", 1, 1, null));
        // The test expects a Sumsub applicant id of 24 characters.
        assertEquals(24, sumsub.length());
        // A second createApplicant for the same external user id answers null, so Sumsub gives one
        // applicant per user id.
        assertNull(postText("/kyc/verify/createApplicant", request("GB", "j2-gb", 1, 1, null)));
        String veriff = postText("/kyc/verify/createApplicant", request("DE", "j2-de", 1, 1, null));
        JSONObject media = request("DE", "j2-de", 1, 1, null);
        media.put("applicantId", veriff);
        media.put("verifyFile", uploadFile("/j2/front.png", "front"));
        // The test expects a Veriff applicant id of 36 characters; the upload with it must answer
        // code 200.
        assertEquals(36, veriff.length());
        assertEquals(200, post("/kyc/verify/uploadImage", media).getIntValue("code"));
    }

    @Test
    public void uploadImageSendsEachFileAndSavesOneImageRowEach() throws Exception {
        // Both files are written under the upload folder first, so the comma-separated verifyFile
        // below names existing paths.
        uploadFile("/j3/front.png", "front");
        uploadFile("/j3/back.png", "back");
        for (String country : new String[]{"GB", "DE"}) {
            JSONObject request = request(country, "j3-" + country, 1, 1, null);
            request.put("applicantId", postText("/kyc/verify/createApplicant", request));
            request.put("cardType", "PASSPOR");
            // verifyFile lists two paths separated by a comma; each is sent on its own and saved
            // as its own image row.
            request.put("verifyFile", "/j3/front.png,/j3/back.png");
            assertEquals(200, post("/kyc/verify/uploadImage", request).getIntValue("code"));
            // Counts only rows with inage_id set and a /j3/ path, so both providers must fill
            // inage_id for each of the two files.
            assertEquals(2, count("SELECT COUNT(*) FROM custom_kyc_image WHERE external_user_id = ? AND inage_id IS NOT NULL"
                    + " AND file_url LIKE '/j3/%'", "j3-" + country));
        }
        JSONObject passport = request("GB", "j3-passport", 1, 1, null);
        passport.put("applicantId", postText("/kyc/verify/createApplicant", passport));
        // PASSPORT in full reaches the provider call unchanged, as the log line checked below
        // shows with this applicant id.
        passport.put("cardType", "PASSPORT");
        passport.put("verifyFile", "/j3/front.png");
        assertEquals(200, post("/kyc/verify/uploadImage", passport).getIntValue("code"));
        assertTrue(output.toString().contains("(PASSPORT) of applicant " + passport.getString("applicantId")));
    }

    @Test
    public void aCountryWithoutAnEnabledRowOrAnUnknownProviderIsNotServed() throws Exception {
        // FR has no enabled config row here, so none of the three calls can be routed.
        JSONObject request = request("FR", "routing-fr", 1, 1, null);
        request.put("verifyFile", uploadFile("/routing/a.png", "a"));
        JSONObject link = post("/kyc/verify/getWebsdkLink", request);
        // The link call still answers code 200, only with no data, while the other two answer the
        // message system_error.
        assertEquals(200, link.getIntValue("code"));
        assertNull(link.get("data"));
        assertEquals("system_error", post("/kyc/verify/createApplicant", request).getString("msg"));
        assertEquals("system_error", post("/kyc/verify/uploadImage", request).getString("msg"));

        // An enabled row with kyc_type 9 matches no provider; it fails differently: null link
        // data, no applicant text, and code 500 on upload.
        jdbc.update("INSERT INTO sys_kyc_config (code, country, kyc_type, enable, value) VALUES ('KYC_CUSTOM', 'XX', 9, 1, '{}')");
        request.put("country", "XX");
        assertNull(post("/kyc/verify/getWebsdkLink", request).get("data"));
        assertNull(postText("/kyc/verify/createApplicant", request));
        assertEquals(500, post("/kyc/verify/uploadImage", request).getIntValue("code"));
    }

    @Test
    public void aPathOutsideTheUploadFolderIsRefusedAndNoImageRowSaved() throws Exception {
        // The file is written one level above the upload folder, so it exists on disk and only the
        // path check can refuse it.
        uploadFile("/../outside.png", "outside");
        for (String country : new String[]{"GB", "DE"}) {
            JSONObject request = request(country, "outside-" + country, 1, 1, null);
            request.put("applicantId", postText("/kyc/verify/createApplicant", request));
            request.put("cardType", "ID_CARD");
            request.put("verifyFile", "/../outside.png");
            assertEquals("system_error", post("/kyc/verify/uploadImage", request).getString("msg"));
        }
        // No image row for either provider shows the refusal comes before anything is saved.
        assertEquals(0, count("SELECT COUNT(*) FROM custom_kyc_image WHERE external_user_id LIKE 'outside-%'"));
    }

    @Test
    public void aWrongKeyOrSecretIsRecordedAsFailed() {
        redis.delete("BAD_VERIFY_KYC_PROPERTY");
        // The request's config names this sys_config row, whose value KYC_BAD is the code of the
        // sys_kyc_config rows inserted next; its Redis entry is cleared first.
        jdbc.update("INSERT INTO sys_config (code, value) VALUES ('BAD_VERIFY_KYC_PROPERTY', 'KYC_BAD')");
        // Each country gets one provider row with one wrong credential: the Sumsub secret key, the
        // Veriff api key, the Ali access key secret.
        jdbc.update("INSERT INTO sys_kyc_config (code, country, kyc_type, enable, value) VALUES"
                + " ('KYC_BAD', 'GB', 1, 1, '{\"sunsubTestBaseUrl\":\"http://localhost:8090\",\"sunsubAppToken\":\"sumsub-app-token\",\"sunsubSecretKey\":\"wrong\",\"levelName\":\"l\"}'),"
                + " ('KYC_BAD', 'DE', 2, 1, '{\"veriffBaseUrl\":\"http://localhost:8090\",\"veriffApiKey\":\"wrong\",\"veriffSecret\":\"veriff-secret\"}'),"
                + " ('KYC_BAD', 'CN', 3, 1, '{\"aliBaseUrl\":\"http://localhost:8090/ali\",\"accessKeyId\":\"ali-access-key\",\"accessKeySecret\":\"wrong\",\"productCode\":\"eKYC\"}')");
        for (String country : new String[]{"GB", "DE", "CN"}) {
            JSONObject request = request(country, "bad-" + country, 1, 1, null);
            request.put("config", "BAD_VERIFY_KYC_PROPERTY");
            JSONObject answer = post("/kyc/verify/getWebsdkLink", request);
            // A Sumsub failure answers code 500, while Veriff and Ali answer 200 with webUrl null.
            assertEquals("GB".equals(country) ? 500 : 200, answer.getIntValue("code"));
            if (!"GB".equals(country)) {
                assertNull(answer.getJSONObject("data").get("webUrl"));
            }
        }
        // All three failures are recorded with is_success 0; the OR lets the Ali row count through
        // request_param bad-CN when its external_user_id is something else.
        assertEquals(3, count("SELECT COUNT(*) FROM custom_kyc_verify_recode WHERE is_success = 0"
                + " AND (external_user_id LIKE 'bad-%' OR request_param = 'bad-CN')"));
        // The failed Sumsub record still keeps the provider's response in response_param.
        assertNotNull(jdbc.queryForObject("SELECT response_param FROM custom_kyc_verify_recode WHERE external_user_id = 'bad-GB'", String.class));
    }
}
