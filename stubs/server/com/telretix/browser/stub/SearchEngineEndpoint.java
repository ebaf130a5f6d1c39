package com.telretix.browser.stub;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * activity/api/searchEngine: the search-engine list of stubs/server/data/search_engines.tsv, with a
 * version computed from that file, so any change to the table is a new version for the app.
 */
class SearchEngineEndpoint implements StandInServer.Endpoint {

    static final Path DATA = Paths.get("stubs/server/data/search_engines.tsv");
    private static final String[] COLUMNS = {
            "sort", "engineFlag", "engineName", "enginePic", "url", "engineKeyWord", "isDefault", "redirectUrl"};

    @Override
    public String answer(String method, String path, Map<String, String> query, String body) {
        if (!path.endsWith("/activity/api/searchEngine")) {
            return null;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            byte[] data = Files.readAllBytes(DATA);
            List<Map<String, Object>> engines = new ArrayList<>();
            for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] cells = line.split("\t", -1);
                Map<String, Object> engine = new LinkedHashMap<>();
                engine.put(COLUMNS[0], Integer.parseInt(cells[0]));
                for (int i = 1; i < COLUMNS.length; i++) {
                    engine.put(COLUMNS[i], cells[i]);
                }
                engines.add(engine);
            }
            answer.put("code", "0");
            answer.put("version", version(data));
            answer.put("dataList", engines);
        } catch (IOException | RuntimeException e) {
            answer.put("code", "1");
            answer.put("message", String.valueOf(e));
        }
        return new Gson().toJson(answer);
    }

    /** The first 12 hex digits of the table's SHA-1. */
    static String version(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 12);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
