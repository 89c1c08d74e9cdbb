package com.crm.standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Alibaba Cloud ID Verification, API 2022-08-09 (/ali): Initialize and CheckResult
 * posted as signed forms (see the SDK stand-in's Client), and the transaction page where the end
 * user's outcome is entered (passed, subCode, the name and id number read from the document, and
 * optionally the document images as base64); the page then calls back the CallbackUrl.
 */
class AliStandIn implements HttpHandler {

    private static final Map<String, String> SECRETS = Collections.singletonMap(
            System.getProperty("standin.ali.key", "ali-access-key"),
            System.getProperty("standin.ali.secret", "ali-secret"));

    private final Map<String, Map<String, String>> transactions = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = ProviderStandIn.form(new String(ProviderStandIn.body(exchange), StandardCharsets.UTF_8));
        if (path.startsWith("/ali/page/")) {
            page(exchange, transactions.get(path.substring("/ali/page/".length())), form);
            return;
        }
        // Only a lowercase hex HMAC-SHA256 passes here: it is keyed by the bare secret and taken
        // over the sorted, unencoded pairs joined with "&". Alibaba Cloud's form signature is
        // instead a Base64 HMAC over a percent-encoded canonical string that begins with the HTTP
        // method, so a real SDK signature gets 401 from this stub. The stub also checks no
        // Timestamp and no SignatureNonce, so a repeated request is accepted where Alibaba Cloud
        // refuses a reused nonce.
        Map<String, String> signed = new TreeMap<>(form);
        signed.remove("Signature");
        StringBuilder text = new StringBuilder();
        signed.forEach((name, value) -> text.append(text.length() == 0 ? "" : "&").append(name).append('=').append(value));
        String secret = SECRETS.get(form.get("AccessKeyId"));
        if (secret == null || !ProviderStandIn.hmac(secret, text.toString().getBytes(StandardCharsets.UTF_8)).equals(form.get("Signature"))) {
            ProviderStandIn.json(exchange, 401, ProviderStandIn.error("Code", "InvalidAccessKeyId", "Specified access key or signature is not valid."));
            return;
        }
        JSONObject answer = new JSONObject();
        answer.put("RequestId", UUID.randomUUID().toString());
        JSONObject result = new JSONObject();
        if ("Initialize".equals(form.get("Action")) && form.get("MerchantBizId") != null && form.get("ProductCode") != null) {
            String transactionId = "hk" + UUID.randomUUID().toString().replace("-", "");
            transactions.put(transactionId, form);
            result.put("TransactionId", transactionId);
            result.put("TransactionUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/ali/page/" + transactionId);
        } else if ("CheckResult".equals(form.get("Action")) && transactions.containsKey(form.get("TransactionId"))
                && transactions.get(form.get("TransactionId")).get("MerchantBizId").equals(form.get("MerchantBizId"))) {
            Map<String, String> transaction = transactions.get(form.get("TransactionId"));
            if (!transaction.containsKey("passed")) {
                answer.put("Code", "NotFinished");
                answer.put("Message", "The end user has not finished the transaction.");
                ProviderStandIn.json(exchange, 200, answer);
                return;
            }
            result.put("Passed", transaction.get("passed"));
            result.put("SubCode", transaction.get("subCode"));
            JSONObject ocrIdInfo = new JSONObject();
            ocrIdInfo.put("name", transaction.get("name"));
            ocrIdInfo.put("idNumber", transaction.get("idNumber"));
            JSONObject extIdInfo = new JSONObject();
            extIdInfo.put("ocrIdInfo", ocrIdInfo);
            extIdInfo.put("idImage", transaction.get("idImage"));
            extIdInfo.put("idBackImage", transaction.get("idBackImage"));
            result.put("ExtIdInfo", extIdInfo.toJSONString());
            JSONObject extFaceInfo = new JSONObject();
            extFaceInfo.put("faceImg", transaction.getOrDefault("faceImg", transaction.get("FacePictureBase64")));
            result.put("ExtFaceInfo", extFaceInfo.toJSONString());
        } else {
            ProviderStandIn.json(exchange, 404, ProviderStandIn.error("Code", "TransactionNotFound", "Unknown action or transaction."));
            return;
        }
        answer.put("Code", "Success");
        answer.put("Message", "success");
        answer.put("Result", result);
        ProviderStandIn.json(exchange, 200, answer);
    }

    /**
     * GET shows the form for the end user's outcome; POST keeps the outcome and calls back.
     */
    private void page(HttpExchange exchange, Map<String, String> transaction, Map<String, String> outcome) throws IOException {
        if (transaction == null) {
            ProviderStandIn.send(exchange, 404, "text/plain", "Unknown transaction".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            String html = "<html><body><form method=\"post\">Passed <select name=\"passed\"><option>Y</option><option>N</option></select>"
                    + " SubCode <input name=\"subCode\" value=\"200\"> Name <input name=\"name\"> ID number <input name=\"idNumber\">"
                    + " ID image (base64) <textarea name=\"idImage\"></textarea> Back image (base64) <textarea name=\"idBackImage\"></textarea>"
                    + " <button>Finish</button></form></body></html>";
            ProviderStandIn.send(exchange, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (outcome.get("passed") == null || outcome.get("subCode") == null) {
            ProviderStandIn.send(exchange, 400, "text/plain", "passed and subCode are required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        outcome.forEach((name, value) -> {
            if (!value.isEmpty()) {
                transaction.put(name, value);
            }
        });
        String transactionId = exchange.getRequestURI().getPath().substring("/ali/page/".length());
        URL callback = new URL(transaction.get("CallbackUrl") + "?callbackToken=" + URLEncoder.encode(transaction.get("CallbackToken"), "UTF-8")
                + "&transactionId=" + transactionId + "&passed=" + URLEncoder.encode(transaction.get("passed"), "UTF-8")
                + "&subCode=" + URLEncoder.encode(transaction.get("subCode"), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) callback.openConnection();
        String text = "Callback " + callback + " answered HTTP " + connection.getResponseCode();
        connection.disconnect();
        ProviderStandIn.send(exchange, 200, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
