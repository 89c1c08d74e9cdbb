package com.crm.kyc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.standin.ProviderStandIn;

import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.rule.OutputCapture;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.util.LinkedMultiValueMap;

/**
 * Runs the application as it is started (H2 instead of MariaDB, the embedded broker, Redis on
 * localhost) on port 8080, where the stand-in's Ali callbacks are pointed, with the stand-in of
 * stubs/ on port 8090.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@ActiveProfiles("test")
public abstract class KycTestSupport {

    /**
     * Config code the request helper puts into every KYC request.
     */
    protected static final String CONFIG = "CUSTOM_VERIFY_KYC_PROPERTY";

    private static boolean standInStarted;

    @Rule
    public OutputCapture output = new OutputCapture();

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    @Value("${web.upload-path}")
    protected String upload;

    @BeforeClass
    public static void startStandIn() throws IOException {
        // Skips the start when an earlier test class in this JVM has already done it.
        if (!standInStarted) {
            try {
                ProviderStandIn.start(8090);
            } catch (BindException e) {
                // the stand-in is already running, started as the README says
            }
            standInStarted = true;
        }
    }

    protected String postText(String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Every request carries the same Access-Token header value.
        headers.set("Access-Token", "test-token");
        // A String body is sent as is, so raw JSON text can be posted; anything else is serialised
        // with fastjson.
        String json = body instanceof String ? (String) body : JSON.toJSONString(body);
        // A relative path is resolved by TestRestTemplate against the running server.
        return rest.postForObject(path, new HttpEntity<>(json, headers), String.class);
    }

    protected JSONObject post(String path, Object body) {
        return JSON.parseObject(postText(path, body));
    }

    /**
     * A KYC request for the routed config.
     */
    protected JSONObject request(String country, String externalUserId, int verifyType, long verifyId, Long customId) {
        JSONObject request = new JSONObject();
        request.put("config", CONFIG);
        request.put("country", country);
        request.put("externalUserId", externalUserId);
        request.put("verifyType", verifyType);
        request.put("verifyId", verifyId);
        // customId may be null; fastjson then leaves the key out of the serialised request.
        request.put("customId", customId);
        return request;
    }

    /**
     * The end user finishes the Ali transaction on the provider's page, which then calls back.
     */
    protected String finishAli(String transactionId, String passed, String subCode, String name, String idImage) {
        LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("passed", passed);
        form.add("subCode", subCode);
        form.add("name", name);
        form.add("idNumber", "110101");
        // A null image is sent as an empty string; otherwise its UTF-8 text is Base64-encoded,
        // e.g. "ab" becomes YWI=.
        form.add("idImage", idImage == null ? "" : Base64.getEncoder().encodeToString(idImage.getBytes(StandardCharsets.UTF_8)));
        return rest.postForObject("http://localhost:8090/ali/page/" + transactionId, form, String.class);
    }

    protected long insert(String sql, Object... args) {
        GeneratedKeyHolder keys = new GeneratedKeyHolder();
        // RETURN_GENERATED_KEYS lets the key holder receive the new row's id; arguments are bound
        // from index 1 in the order given.
        jdbc.update(connection -> {
            PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for (int i = 0; i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
            return statement;
        }, keys);
        // Expects exactly one generated key per insert.
        return keys.getKey().longValue();
    }

    protected long customer(String country, String firstName, String lastName, String identity) {
        return insert("INSERT INTO custom_info (c_id, first_name, last_name, email, country, identity, card_type, auth_status)"
                + " VALUES (?, ?, ?, ?, ?, ?, 'PASSPOR', 0)", System.nanoTime() % 100000, firstName, lastName,
                firstName.toLowerCase() + "@example.com", country, identity);
    }

    protected long bankCard(long customId) {
        // The new bank row starts with fixed values and auth_status 0, so a test can see when a
        // flow changes them.
        return insert("INSERT INTO custom_bank (custom_id, address_name, address, kyc_verify_url, applicant_id, auth_status)"
                + " VALUES (?, 'TRC20', 'TXwallet', 'old-url', 'old-session', 0)", customId);
    }

    protected int count(String sql, Object... args) {
        // Returns the one Integer the query selects; a query that finds no row throws
        // EmptyResultDataAccessException.
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    /**
     * Writes a file under the upload folder and returns its path relative to that folder.
     */
    protected String uploadFile(String relative, String content) throws IOException {
        // Plain concatenation, so upload must end with a separator for the file to land inside
        // that folder.
        Path file = Paths.get(upload + relative);
        // Missing folders are created; an existing file is overwritten.
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
        return relative;
    }

    /**
     * Waits up to 20 seconds for a queued callback to have had its effect.
     */
    protected void await(Callable<Boolean> condition) throws Exception {
        // Checks up to 200 times with 100 ms sleeps, about 20 seconds, stopping as soon as the
        // condition holds.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        // One last check after the final sleep, so a condition met during that sleep still passes.
        if (!condition.call()) {
            throw new AssertionError("condition not met in time");
        }
    }
}
