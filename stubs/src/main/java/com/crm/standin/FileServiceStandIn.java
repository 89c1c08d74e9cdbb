package com.crm.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's FILE-SERVICE (/common): writes and reads real files, paths taken as
 * given (relative ones against the stand-in's working folder), and answers a BaseResultDto.
 */
class FileServiceStandIn implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            JSONObject request = JSON.parseObject(new String(ProviderStandIn.body(exchange), "UTF-8"));
            if ("/common/base64/upload".equals(path)) {
                Path file = write(Paths.get(request.getString("filePath"), request.getString("fileName")), request.getString("fileBase64String"));
                answer(exchange, 200, "success", file.toString());
            } else if ("/common/body/upload".equals(path)) {
                Path file = write(Paths.get(request.getString("filePath")), request.getString("fileBody"));
                answer(exchange, 200, "success", file.toString());
            } else if ("/common/file/base64".equals(path)) {
                byte[] data = Files.readAllBytes(Paths.get(request.getString("filePath")));
                answer(exchange, 200, "success", Base64.getEncoder().encodeToString(data));
            } else {
                answer(exchange, 404, "not_found", null);
            }
        } catch (IOException | RuntimeException e) {
            answer(exchange, 500, "file_error: " + e.getMessage(), null);
        }
    }

    private static Path write(Path file, String base64) throws IOException {
        byte[] data = Base64.getDecoder().decode(base64);
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        return Files.write(file, data);
    }

    private static void answer(HttpExchange exchange, int code, String msg, Object data) throws IOException {
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        ProviderStandIn.json(exchange, 200, result);
    }
}
