package com.telretix.browser.stub;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The update and feedback endpoints: update.php / update2.php (is data/update/release.properties
 * newer than the asking version?), func.php type=dfupdate (the files of data/dfupdate/ with their
 * md5), func.php type=feedback (kept, numbered), and the files those answers point to.
 */
class UpdateEndpoint implements StandInServer.Endpoint {

    private static final String BASE_URL = "http://api.example/";
    private static final File UPDATE_DIR = new File("stubs/server/data/update");
    private static final File DATA_FILES_DIR = new File("stubs/server/data/dfupdate");

    private int feedbackCount;

    @Override
    public String answer(String method, String path, Map<String, String> query, String body) {
        try {
            if (path.endsWith("/update.php") || path.endsWith("/update2.php")) {
                return update(query);
            }
            if (path.endsWith("/func.php") && "dfupdate".equals(query.get("type"))) {
                return dataFiles(query);
            }
            if (path.endsWith("/func.php") && "feedback".equals(query.get("type"))) {
                return feedback(query);
            }
            if (path.startsWith("/update/")) {
                return file(UPDATE_DIR, path.substring("/update/".length()));
            }
            if (path.startsWith("/dfupdate/")) {
                return file(DATA_FILES_DIR, path.substring("/dfupdate/".length()));
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private String update(Map<String, String> query) throws IOException {
        Properties release = new Properties();
        try (InputStream in = new FileInputStream(new File(UPDATE_DIR, "release.properties"))) {
            release.load(in);
        }
        String latest = release.getProperty("ver");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("need_update", compareVersions(latest, query.getOrDefault("ver", "")) > 0);
        answer.put("cv", query.getOrDefault("cv", ""));
        answer.put("force_update", release.getProperty("force_update", "0"));
        Map<String, Object> data = new LinkedHashMap<>();
        String pkg = release.getProperty("package");
        data.put("ver", latest);
        data.put("md5", md5(new File(UPDATE_DIR, pkg)));
        data.put("url", BASE_URL + "update/" + pkg);
        data.put("des", release.getProperty("des"));
        answer.put("data", data);
        return new Gson().toJson(answer);
    }

    private String dataFiles(Map<String, String> query) throws IOException {
        List<Map<String, String>> files = new ArrayList<>();
        String[] names = DATA_FILES_DIR.list();
        Arrays.sort(names);
        for (String name : names) {
            Map<String, String> file = new LinkedHashMap<>();
            file.put("file", name);
            file.put("md5", md5(new File(DATA_FILES_DIR, name)));
            file.put("url", BASE_URL + "dfupdate/" + name);
            files.add(file);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("cv", query.getOrDefault("cv", ""));
        answer.put("data", files);
        return new Gson().toJson(answer);
    }

    private synchronized String feedback(Map<String, String> query) {
        Map<String, Object> answer = new LinkedHashMap<>();
        boolean accepted = query.get("content") != null && !query.get("content").trim().isEmpty();
        answer.put("res", accepted ? "1" : "0");
        if (accepted) {
            answer.put("id", ++feedbackCount);
        }
        return new Gson().toJson(answer);
    }

    /** A file of dir as text (the stand-in's files are text), or null when it is not there. */
    private static String file(File dir, String name) throws IOException {
        File file = new File(dir, name);
        if (name.contains("/") || name.contains("..") || !file.isFile()) {
            return null;
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** Dotted versions compared number by number: 1.10 is newer than 1.9. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
