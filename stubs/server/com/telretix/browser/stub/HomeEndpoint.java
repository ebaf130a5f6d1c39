package com.telretix.browser.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The home page's endpoints, answered from stubs/server/data/home: the news card (news.do), the
 * hot card's list, the news switch, logo categories, recommended sites and a category's sites
 * (func.php), the logo icons named by the MD5 of a host (logo/&lt;md5&gt;.png) and the pictures the
 * lists name (img/&lt;name&gt;.png, drawn as plain placeholders). Every list echoes the request's cv.
 */
class HomeEndpoint implements StandInServer.Endpoint {

    private static final File DATA = new File("stubs/server/data/home");

    @Override
    public String answer(String method, String path, Map<String, String> query, String body) {
        String cv = query.containsKey("cv") ? query.get("cv") : "";
        if (path.endsWith("/api/news.do")) {
            JsonObject news = read("news.json");
            String list = query.get("type");
            return reply(cv, list != null && news.has(list) ? news.getAsJsonArray(list) : new JsonArray());
        }
        if (!path.endsWith("/func.php") || !"android".equals(query.get("mp"))) {
            return null;
        }
        String type = String.valueOf(query.get("type"));
        switch (type) {
            case "newsConfig":
                return newsConfig(cv, query.get("cid"));
            case "hotnews":
                return reply(cv, read("news.json").getAsJsonArray("hotnews"));
            case "sort":
                return reply(cv, read("sites.json").getAsJsonArray("categories"));
            case "webrecommend":
                return reply(cv, sites("recommend", null));
            case "data":
                return reply(cv, sites("category", query.get("id")));
            default:
                return null;
        }
    }

    @Override
    public byte[] answerBytes(String method, String path, Map<String, String> query, String body) {
        if (path.endsWith(".png")) {
            return picture(path);
        }
        String answer = answer(method, path, query, body);
        return answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
    }

    private byte[] picture(String path) {
        int slash = path.lastIndexOf('/');
        if (slash < 0) {
            return null;
        }
        String name = path.substring(slash + 1, path.length() - 4);
        if (path.endsWith("/logo/" + name + ".png")) {
            // an icon only for a host the logo server knows
            for (Map.Entry<String, JsonElement> icon : read("logos.json").getAsJsonObject("icons").entrySet()) {
                if (md5(icon.getKey()).equals(name)) {
                    return png(Integer.parseInt(icon.getValue().getAsString(), 16), 96);
                }
            }
            return null;
        }
        if (path.endsWith("/img/" + name + ".png")) {
            return png(md5(name).hashCode() & 0xFFFFFF, 160);
        }
        return null;
    }

    /** data "1" when the channel the app reports is one the server turns the news on for. */
    private String newsConfig(String cv, String cid) {
        boolean on = false;
        for (JsonElement channel : read("news_config.json").getAsJsonArray("news_enabled_channels")) {
            on |= channel.getAsString().equals(cid);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("cv", cv);
        reply.addProperty("data", on ? "1" : "0");
        return reply.toString();
    }

    /** The sites marked recommended, or those of one category, without the server's own fields. */
    private JsonArray sites(String field, String categoryId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : read("sites.json").getAsJsonArray("sites")) {
            JsonObject site = e.getAsJsonObject().deepCopy();
            boolean match = categoryId == null
                    ? site.get("recommend").getAsBoolean()
                    : site.get("category").getAsString().equals(categoryId);
            if (match) {
                site.remove("recommend");
                site.remove("category");
                out.add(site);
            }
        }
        return out;
    }

    private static String reply(String cv, JsonArray data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("cv", cv);
        reply.add("data", data);
        return reply.toString();
    }

    private static JsonObject read(String name) {
        try {
            String text = new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data missing: " + name, e);
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A square of one colour. */
    private static byte[] png(int rgb, int size) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
