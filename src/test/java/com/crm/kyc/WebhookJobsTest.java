/*
 * Drives the providers' result callbacks end to end: a session is opened and images uploaded
 * through /kyc/verify, then a signed webhook or an Ali result is posted. Handling is asynchronous,
 * so each test first waits for the request_type 1 record the callback writes and only then checks
 * auth statuses, the approval row, stored files and the logged mail line. Outcomes covered are
 * approval, approval with mismatched person data sent to manual review, decline for a bank card
 * and a remittance channel, an unsigned call, an unknown session, and Ali passes and failures with
 * their sub code reasons.
 */
package com.crm.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.junit.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * J7 to J9: the providers' webhooks, queued and handled by the per-provider listeners, and the
 * rules the callbacks rest on.
 */
public class WebhookJobsTest extends KycTestSupport {

    /**
     * Builds a Veriff decision by string concatenation, so values must hold no quotes; a null
     * reason becomes the text null in quotes, and idNumber fills both the person and the document
     * number.
     */
    private String decision(String sessionId, String vendorData, String status, String firstName, String idNumber, String reason) {
        return "{\"status\":\"success\",\"verification\":{\"id\":\"" + sessionId + "\",\"status\":\"" + status + "\",\"vendorData\":\""
                + vendorData + "\",\"reason\":\"" + reason + "\",\"person\":{\"firstName\":\"" + firstName + "\",\"lastName\":\"LEE\","
                + "\"idNumber\":\"" + idNumber + "\",\"gender\":\"F\"},\"document\":{\"number\":\"" + idNumber + "\",\"type\":\"PASSPORT\",\"country\":\"DE\"}}}";
    }

    /**
     * Opens a Veriff session for the verify type and id, with two uploaded images, and answers its id.
     */
    private String veriffSession(String externalUserId, int verifyType, long verifyId, long customId) throws Exception {
        JSONObject request = request("DE", externalUserId, verifyType, verifyId, customId);
        // For Veriff the link answer's applicantId is the session id that uploads and the webhook
        // refer to.
        String sessionId = post("/kyc/verify/getWebsdkLink", request).getJSONObject("data").getString("applicantId");
        request.put("applicantId", sessionId);
        // Two files joined by a comma give two images, which the approval test expects as two type
        // 1 rows.
        request.put("verifyFile", uploadFile("/hook/front.png", "front") + "," + uploadFile("/hook/back.png", "back"));
        assertEquals(200, post("/kyc/verify/uploadImage", request).getIntValue("code"));
        return sessionId;
    }

    /**
     * Posts a webhook as the provider sends it, signed with the body's HMAC-SHA256 under the
     * provider's webhook secret.
     */
    private void webhook(String path, String json) throws Exception {
        // Only the Sumsub path is signed with the Sumsub webhook secret and X-Payload-Digest; any
        // other path is signed as Veriff with X-HMAC-SIGNATURE.
        boolean sumsub = "/kyc/webhook".equals(path);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec((sumsub ? "sumsub-webhook-secret" : "veriff-secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The digest is lowercase hex over the UTF-8 bytes of exactly the body sent, so the body
        // must not change after signing.
        headers.set(sumsub ? "X-Payload-Digest" : "X-HMAC-SIGNATURE", DatatypeConverter.printHexBinary(mac.doFinal(json.getBytes(StandardCharsets.UTF_8))).toLowerCase());
        // The answer is ignored; success is judged by the record awaited afterwards.
        rest.postForObject(path, new HttpEntity<>(json, headers), String.class);
    }

    private void awaitWebhookRecord(String externalUserId) throws Exception {
        // Waits for exactly one callback record for the user; a second record would make the count
        // 2 and the condition false.
        await(() -> count("SELECT COUNT(*) FROM custom_kyc_verify_recode WHERE request_type = 1 AND external_user_id = ?", externalUserId) == 1);
    }

    private Map<String, Object> approveRow(long customId) {
        // queryForMap throws unless the customer has exactly one approval row.
        return jdbc.queryForMap("SELECT status, approve_type, approve_desc FROM custom_kyc_approve WHERE custom_id = ?", customId);
    }

    private Object status(String table, long id) {
        // Returns Object so that assertEquals(1, status(...)) compares the boxed Integer 1 with
        // the Integer read here; the table name is concatenated into the SQL, and only the fixed
        // names custom_info and custom_bank are passed.
        return jdbc.queryForObject("SELECT auth_status FROM " + table + " WHERE id = ?", Integer.class, id);
    }

    @Test
    public void sumsubGreenReviewPassesTheCustomerAndDownloadsTheReviewedImages() throws Exception {
        long customId = customer("GB", "Tom", "Smith", "P1");
        JSONObject request = request("GB", "j7-user", 1, customId, customId);
        post("/kyc/verify/getWebsdkLink", request);
        request.put("applicantId", postText("/kyc/verify/createApplicant", request));
        request.put("cardType", "PASSPOR");
        request.put("verifyFile", uploadFile("/j7/front.png", "front"));
        post("/kyc/verify/uploadImage", request);
        // The upload logs the inspection id beside the applicant and user, and the webhook must
        // echo it, so it is read from the captured output.
        Matcher inspection = Pattern.compile(request.getString("applicantId") + " of j7-user, inspection (\\w+)").matcher(output.toString());
        assertTrue(inspection.find());
        // The local file is deleted, so its return with the same content proves the green review
        // downloaded the image back.
        Files.delete(Paths.get(upload + "/j7/front.png"));

        webhook("/kyc/webhook", "{\"type\":\"applicantReviewed\",\"applicantId\":\"" + request.getString("applicantId") + "\",\"inspectionId\":\""
                + inspection.group(1) + "\",\"externalUserId\":\"j7-user\",\"reviewResult\":{\"reviewAnswer\":\"GREEN\"},\"reviewStatus\":\"completed\"}");
        awaitWebhookRecord("j7-user");
        // auth_status 1 on custom_info marks the customer passed.
        assertEquals(1, status("custom_info", customId));
        assertEquals("front", new String(Files.readAllBytes(Paths.get(upload + "/j7/front.png")), StandardCharsets.UTF_8));
    }

    @Test
    public void veriffApprovalOfABankCardPassesItStoresTheImagesAndMailsTheCustomer() throws Exception {
        long customId = customer("DE", "Ann", "Lee", "X1");
        long bankId = bankCard(customId);
        // Verify type 5 with the card's id checks that bank card, with the customer as custom id.
        String sessionId = veriffSession("j8-bank", 5, bankId, customId);
        // ANN and X1 match the customer's Ann and X1, with the name differing only in case.
        webhook("/kyc/veriff/webhook", decision(sessionId, "j8-bank", "approved", "ANN", "X1", null));
        awaitWebhookRecord("j8-bank");
        assertEquals(1, status("custom_bank", bankId));
        assertEquals(1, status("custom_info", customId));
        // An approval writes status 2 and approve_type 2; the mismatch test below gets 1 and 1 for
        // manual review.
        assertEquals(2, approveRow(customId).get("status"));
        assertEquals(2, approveRow(customId).get("approve_type"));
        // Each stored image must exist on disk under the upload folder, and there must be two, one
        // per uploaded file.
        for (String file : jdbc.queryForList("SELECT file_url FROM custom_kyc_image WHERE external_user_id = 'j8-bank' AND type = 1", String.class)) {
            assertTrue(Files.exists(Paths.get(upload + file)));
        }
        assertEquals(2, count("SELECT COUNT(*) FROM custom_kyc_image WHERE external_user_id = 'j8-bank' AND type = 1"));
        // Mail is checked through its logged line: recipient, subject and the English success
        // template.
        assertTrue(output.toString().contains("mail sent, to:ann@example.com, subject:ACME CUSTOM KYC SUCCESS, template:CUSTOM_KYC_SUCCESS_EN"));
    }

    @Test
    public void anApprovalThatDoesNotMatchTheCustomerGoesToManualReview() throws Exception {
        long customId = customer("DE", "Ann", "Lee", "X1");
        long bankId = bankCard(customId);
        String sessionId = veriffSession("mismatch-bank", 5, bankId, customId);
        // BOB and Z9 match neither the customer's name nor id number, so the approval is not
        // applied.
        webhook("/kyc/veriff/webhook", decision(sessionId, "mismatch-bank", "approved", "BOB", "Z9", null));
        awaitWebhookRecord("mismatch-bank");
        // Both auth statuses stay 0, the approval row is set for manual review, and mail goes to
        // the review address, not the customer.
        assertEquals(0, status("custom_bank", bankId));
        assertEquals(0, status("custom_info", customId));
        assertEquals(1, approveRow(customId).get("status"));
        assertEquals(1, approveRow(customId).get("approve_type"));
        assertTrue(output.toString().contains("mail sent, to:kyc-review@localhost, subject:ACME CUSTOM KYC APPROVE"));
    }

    @Test
    public void veriffDeclineClearsTheSessionRecordsTheReasonAndMails() throws Exception {
        long customId = customer("DE", "Ann", "Lee", "X1");
        long bankId = bankCard(customId);
        String bankSession = veriffSession("declined-bank", 5, bankId, customId);
        webhook("/kyc/veriff/webhook", decision(bankSession, "declined-bank", "declined", "ANN", "X1", "Document expired"));
        awaitWebhookRecord("declined-bank");
        // A decline clears the card's kyc_verify_url.
        assertNull(jdbc.queryForObject("SELECT kyc_verify_url FROM custom_bank WHERE id = ?", String.class, bankId));
        // status 3 marks the decline, and the provider's reason is copied into approve_desc.
        assertEquals(3, approveRow(customId).get("status"));
        assertEquals("Document expired", approveRow(customId).get("approve_desc"));
        assertTrue(output.toString().contains("template:CUSTOM_KYC_FAIL_EN"));

        long otherId = customer("DE", "Eve", "Lee", "X2");
        // A remittance channel (verify type 7) starts with verify_num 2 and an old url; the
        // decline must clear the url and raise verify_num to 3.
        long channelId = insert("INSERT INTO custom_kyc_remittance_channel (custom_id, kyc_verify_url, verify_num) VALUES (?, 'old-url', 2)", otherId);
        String channelSession = veriffSession("declined-channel", 7, channelId, otherId);
        webhook("/kyc/veriff/webhook", decision(channelSession, "declined-channel", "declined", "EVE", "X2", "Face mismatch"));
        awaitWebhookRecord("declined-channel");
        Map<String, Object> channel = jdbc.queryForMap("SELECT kyc_verify_url, verify_num FROM custom_kyc_remittance_channel WHERE id = ?", channelId);
        assertNull(channel.get("kyc_verify_url"));
        assertEquals(3, channel.get("verify_num"));
        assertEquals("Face mismatch", approveRow(otherId).get("approve_desc"));
        // A channel decline uses its own template, CUSTOM_KYC_VERIFY_FAIL_EN, addressed to the
        // customer by name.
        assertTrue(output.toString().contains("template:CUSTOM_KYC_VERIFY_FAIL_EN, text:Dear Eve Lee, your identity verification failed"));
    }

    @Test
    public void aWebhookWithoutTheProviderSignatureIsRefused() throws Exception {
        for (String path : new String[]{"/kyc/webhook", "/kyc/veriff/webhook"}) {
            // Both webhook paths answer 401 to a body posted with no signature header.
            assertEquals(401, rest.postForEntity(path, "{\"externalUserId\":\"unsigned\"}", String.class).getStatusCodeValue());
        }
    }

    @Test
    public void aWebhookForAnUnknownExternalIdIsDroppedWithoutARecord() throws Exception {
        // The session id and vendor data match nothing on record.
        webhook("/kyc/veriff/webhook", decision("no-session", "nobody", "approved", "ANN", "X1", null));
        // The wait is on the log line, since no database row appears for this callback.
        await(() -> output.toString().contains("KYC_VERIFF_RECODE_CALLBACK,recodeTable is null"));
        assertEquals(0, count("SELECT COUNT(*) FROM custom_kyc_verify_recode WHERE external_user_id = 'nobody'"));
    }

    @Test
    public void aliPassedResultChecksTheOcrNameIgnoringCaseAndStoresTheImages() throws Exception {
        long customId = customer("CN", "Li", "Wei", "999");
        long bankId = bankCard(customId);
        // For Ali the link's externalUserId is the transaction id that the result and the records
        // are keyed by.
        String transactionId = post("/kyc/verify/getWebsdkLink", request("CN", "j9-bank", 5, bankId, customId)).getJSONObject("data").getString("externalUserId");
        // The result passes with sub code 200, OCR name LI WEI for customer Li Wei, and id front
        // as the front image; the posting must report HTTP 200.
        assertTrue(finishAli(transactionId, "Y", "200", "LI WEI", "id front").contains("answered HTTP 200"));
        awaitWebhookRecord(transactionId);
        assertEquals(1, status("custom_info", customId));
        assertEquals(1, status("custom_bank", bankId));
        assertEquals(2, approveRow(customId).get("status"));
        // The front image from the result is stored as a type 1 row under the transaction id, with
        // the content given above.
        String front = jdbc.queryForObject("SELECT file_url FROM custom_kyc_image WHERE external_user_id = ? AND type = 1", String.class, transactionId);
        assertEquals("id front", new String(Files.readAllBytes(Paths.get(upload + front)), StandardCharsets.UTF_8));
        // A CN customer gets the CN success template.
        assertTrue(output.toString().contains("mail sent, to:li@example.com, subject:ACME CUSTOM KYC SUCCESS, template:CUSTOM_KYC_SUCCESS_CN"));
    }

    @Test
    public void aliForgedTokenOrFailedCheckTakesTheFailurePathWithTheSubCodesReason() throws Exception {
        long customId = customer("CN", "Li", "Wei", "999");
        long bankId = bankCard(customId);
        String forged = post("/kyc/verify/getWebsdkLink", request("CN", "forged-bank", 5, bankId, customId)).getJSONObject("data").getString("externalUserId");
        // The result is posted directly with a callbackToken that was never issued; it is still
        // recorded, but takes the failure path.
        postText("/kyc/post/ali/webhook", "{\"transactionId\":\"" + forged + "\",\"callbackToken\":\"forged\",\"passed\":\"Y\",\"subCode\":204}");
        awaitWebhookRecord(forged);
        assertEquals(0, status("custom_info", customId));
        // The failure clears the card's applicant_id.
        assertNull(jdbc.queryForObject("SELECT applicant_id FROM custom_bank WHERE id = ?", String.class, bankId));
        // approve_desc holds the reason text that goes with sub code 204.
        assertEquals("人脸比对不一致", approveRow(customId).get("approve_desc"));
        assertTrue(output.toString().contains("template:CUSTOM_KYC_FAIL_CN"));

        long otherId = customer("CN", "Wang", "Fang", "888");
        String failed = post("/kyc/verify/getWebsdkLink", request("CN", "failed-bank", 5, bankCard(otherId), otherId)).getJSONObject("data").getString("externalUserId");
        // passed N with sub code 205 also fails, giving status 3 and that sub code's reason.
        finishAli(failed, "N", "205", "WANG FANG", null);
        awaitWebhookRecord(failed);
        assertEquals(3, approveRow(otherId).get("status"));
        assertEquals("活体检测存在风险", approveRow(otherId).get("approve_desc"));
    }
}
