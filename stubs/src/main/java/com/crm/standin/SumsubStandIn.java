/*
 * Serves Sumsub-style /resources calls from memory. Each request is first checked against an HMAC
 * built from the timestamp, method, raw path with query, and body. It is then routed by method and
 * path pattern. Applicants are kept both by id and by external user id. Documents posted to an
 * applicant are stored under its inspection id, so the image GET can return them.
 */
package com.crm.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Sumsub API (/resources): web SDK links, applicants, ID documents and their
 * images. Requests are signed with X-App-Token, X-App-Access-Ts and X-App-Access-Sig, the
 * HMAC-SHA256 of ts + method + path with query + body, keyed with the app token's secret.
 */
class SumsubStandIn implements HttpHandler {

    private static final Map<String, String> SECRETS = Collections.singletonMap(
            System.getProperty("standin.sumsub.token", "sumsub-app-token"),
            System.getProperty("standin.sumsub.secret", "sumsub-secret"));

    private static final Pattern LINK = Pattern.compile("/resources/sdkIntegrations/levels/([^/]+)/websdkLink");
    private static final Pattern ID_DOC = Pattern.compile("/resources/applicants/([^/]+)/info/idDoc");
    private static final Pattern IMAGE = Pattern.compile("/resources/inspections/([^/]+)/resources/([^/]+)");

    private final Map<String, JSONObject> applicants = new ConcurrentHashMap<>();
    private final Map<String, String> applicantByExternalUserId = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final AtomicLong imageIds = new AtomicLong(100000);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = ProviderStandIn.body(exchange);
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String pathWithQuery = path + (query == null ? "" : "?" + query);
        String secret = SECRETS.get(exchange.getRequestHeaders().getFirst("X-App-Token"));
        String ts = exchange.getRequestHeaders().getFirst("X-App-Access-Ts");
        byte[] prefix = (ts + method + pathWithQuery).getBytes(StandardCharsets.UTF_8);
        byte[] signed = new byte[prefix.length + body.length];
        System.arraycopy(prefix, 0, signed, 0, prefix.length);
        System.arraycopy(body, 0, signed, prefix.length, body.length);
        if (secret == null || ts == null || !ProviderStandIn.hmac(secret, signed).equals(exchange.getRequestHeaders().getFirst("X-App-Access-Sig"))) {
            ProviderStandIn.json(exchange, 401, ProviderStandIn.error("code", 401, "Request signature mismatch"));
            return;
        }
        Map<String, String> params = ProviderStandIn.form(query);
        Matcher link = LINK.matcher(path);
        Matcher idDoc = ID_DOC.matcher(path);
        Matcher image = IMAGE.matcher(path);
        if ("POST".equals(method) && link.matches() && params.containsKey("externalUserId")) {
            Map<String, String> result = new HashMap<>();
            // The link is built from the request's Host header and a fresh UUID, so it points back
            // at this server, and nothing is stored for it, unlike the real service, whose web SDK
            // links point at its own domain.
            result.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/websdk/p/" + link.group(1)
                    + "/" + UUID.randomUUID() + "?externalUserId=" + params.get("externalUserId"));
            ProviderStandIn.json(exchange, 200, result);
        } else if ("POST".equals(method) && "/resources/applicants".equals(path)) {
            createApplicant(exchange, params.get("levelName"), JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
        } else if ("POST".equals(method) && idDoc.matches()) {
            addDocument(exchange, applicants.get(idDoc.group(1)), body);
        } else if ("GET".equals(method) && image.matches() && images.containsKey(image.group(1) + "/" + image.group(2))) {
            // Every image is sent as image/png whatever bytes were uploaded, unlike the real
            // service, which reports the stored file's own type.
            ProviderStandIn.send(exchange, 200, "image/png", images.get(image.group(1) + "/" + image.group(2)));
        } else {
            ProviderStandIn.json(exchange, 404, ProviderStandIn.error("code", 404, "Not found"));
        }
    }

    private void createApplicant(HttpExchange exchange, String levelName, JSONObject request) throws IOException {
        String externalUserId = request == null ? null : request.getString("externalUserId");
        if (levelName == null || externalUserId == null) {
            ProviderStandIn.json(exchange, 400, ProviderStandIn.error("code", 400, "levelName and externalUserId are required"));
            return;
        }
        if (applicantByExternalUserId.containsKey(externalUserId)) {
            ProviderStandIn.json(exchange, 409, ProviderStandIn.error("code", 409, "Applicant with external user id '"
                    + externalUserId + "' already exists: " + applicantByExternalUserId.get(externalUserId)));
            return;
        }
        JSONObject applicant = new JSONObject();
        applicant.put("id", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        applicant.put("inspectionId", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        applicant.put("externalUserId", externalUserId);
        applicant.put("levelName", levelName);
        applicant.put("createdAt", System.currentTimeMillis());
        applicants.put(applicant.getString("id"), applicant);
        applicantByExternalUserId.put(externalUserId, applicant.getString("id"));
        System.out.println("Sumsub applicant " + applicant.getString("id") + " of " + externalUserId + ", inspection " + applicant.getString("inspectionId"));
        ProviderStandIn.json(exchange, 201, applicant);
    }

    private void addDocument(HttpExchange exchange, JSONObject applicant, byte[] body) throws IOException {
        if (applicant == null) {
            ProviderStandIn.json(exchange, 404, ProviderStandIn.error("code", 404, "Applicant not found"));
            return;
        }
        Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        JSONObject metadata = parts.containsKey("metadata") ? JSON.parseObject(new String(parts.get("metadata"), StandardCharsets.UTF_8)) : null;
        if (metadata == null || metadata.getString("idDocType") == null || !parts.containsKey("content")) {
            ProviderStandIn.json(exchange, 400, ProviderStandIn.error("code", 400, "metadata with idDocType and content are required"));
            return;
        }
        String imageId = String.valueOf(imageIds.incrementAndGet());
        images.put(applicant.getString("inspectionId") + "/" + imageId, parts.get("content"));
        System.out.println("Sumsub document " + imageId + " (" + metadata.getString("idDocType") + ") of applicant " + applicant.getString("id"));
        exchange.getResponseHeaders().set("X-Image-Id", imageId);
        ProviderStandIn.json(exchange, 200, metadata);
    }

    /**
     * @return the parts of a multipart/form-data body by their names
     */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(contentType.substring(at + 9)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (name.find()) {
                parts.put(name.group(1), part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }
}
