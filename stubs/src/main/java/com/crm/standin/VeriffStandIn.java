/*
 * Serves Veriff-style /v1 calls from memory. The X-AUTH-CLIENT key picks one of two shared
 * secrets. Every call except session creation must carry an HMAC of its body, or of the path id
 * for a GET. Sessions, media records and decoded media files live in separate maps. Each media
 * record is tied to its session by a sessionId field, which is removed before listing.
 */
package com.crm.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Veriff API (/v1): sessions, their media and the media files. X-AUTH-CLIENT
 * carries the API key; every call but session creation carries X-HMAC-SIGNATURE, the HMAC-SHA256
 * of the body (or of the path id for a GET), keyed with that key's shared secret.
 */
class VeriffStandIn implements HttpHandler {

    private static final Map<String, String> SECRETS = new HashMap<>();

    static {
        SECRETS.put(System.getProperty("standin.veriff.key", "veriff-api-key"), System.getProperty("standin.veriff.secret", "veriff-secret"));
        SECRETS.put(System.getProperty("standin.veriff.face-key", "veriff-face-key"), System.getProperty("standin.veriff.face-secret", "veriff-face-secret"));
    }

    private static final Pattern SESSION = Pattern.compile("/v1/sessions/([^/]+)(/media)?");
    private static final Pattern MEDIA = Pattern.compile("/v1/media/([^/]+)");

    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> media = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(ProviderStandIn.body(exchange), StandardCharsets.UTF_8);
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String secret = SECRETS.get(exchange.getRequestHeaders().getFirst("X-AUTH-CLIENT"));
        Matcher session = SESSION.matcher(path);
        Matcher file = MEDIA.matcher(path);
        String id = session.matches() ? session.group(1) : file.matches() ? file.group(1) : null;
        boolean signatureNeeded = !("POST".equals(method) && "/v1/sessions".equals(path));
        if (secret == null || signatureNeeded && !ProviderStandIn.hmac(secret, ("GET".equals(method) ? String.valueOf(id) : body)
                .getBytes(StandardCharsets.UTF_8)).equals(exchange.getRequestHeaders().getFirst("X-HMAC-SIGNATURE"))) {
            ProviderStandIn.json(exchange, 401, ProviderStandIn.error("status", "fail", "Signature or API key is not valid"));
            return;
        }
        if (!signatureNeeded) {
            createSession(exchange, JSON.parseObject(body).getJSONObject("verification"));
        } else if (session.matches() && sessions.containsKey(id)) {
            JSONObject verification = sessions.get(id);
            if ("PATCH".equals(method)) {
                verification.put("status", JSON.parseObject(body).getJSONObject("verification").getString("status"));
                answer(exchange, 200, "verification", verification);
            } else if ("POST".equals(method) && session.group(2) != null) {
                addMedia(exchange, id, JSON.parseObject(body).getJSONObject("image"));
            } else if ("GET".equals(method) && session.group(2) != null) {
                JSONArray images = new JSONArray();
                media.values().stream().filter(m -> id.equals(m.getString("sessionId"))).forEach(m -> {
                    JSONObject image = new JSONObject(m);
                    image.remove("sessionId");
                    images.add(image);
                });
                answer(exchange, 200, "images", images);
            } else {
                answer(exchange, 200, "verification", verification);
            }
        } else if (file.matches() && files.containsKey(id)) {
            ProviderStandIn.send(exchange, 200, "image/png", files.get(id));
        } else {
            ProviderStandIn.json(exchange, 404, ProviderStandIn.error("status", "fail", "Not found"));
        }
    }

    private void createSession(HttpExchange exchange, JSONObject request) throws IOException {
        if (request == null) {
            ProviderStandIn.json(exchange, 400, ProviderStandIn.error("status", "fail", "verification is required"));
            return;
        }
        String id = UUID.randomUUID().toString();
        JSONObject verification = new JSONObject();
        verification.put("id", id);
        // The session URL points back at this server through the Host header, unlike the real
        // service, whose session URLs are on its own domain.
        verification.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/v/" + id);
        verification.put("vendorData", request.getString("vendorData"));
        verification.put("status", "created");
        verification.put("sessionToken", UUID.randomUUID().toString().replace("-", ""));
        sessions.put(id, verification);
        answer(exchange, 201, "verification", verification);
    }

    private void addMedia(HttpExchange exchange, String sessionId, JSONObject request) throws IOException {
        String content = request == null ? null : request.getString("content");
        if (content == null) {
            ProviderStandIn.json(exchange, 400, ProviderStandIn.error("status", "fail", "image content is required"));
            return;
        }
        JSONObject image = new JSONObject();
        image.put("id", UUID.randomUUID().toString());
        image.put("context", request.getString("context"));
        image.put("name", request.getString("context"));
        files.put(image.getString("id"), Base64.getDecoder().decode(content.substring(content.indexOf(',') + 1)));
        answer(exchange, 201, "image", image);
        image.put("sessionId", sessionId);
        media.put(image.getString("id"), image);
    }

    private static void answer(HttpExchange exchange, int status, String name, Object value) throws IOException {
        JSONObject result = new JSONObject();
        result.put("status", "success");
        result.put(name, value);
        ProviderStandIn.json(exchange, status, result);
    }
}
