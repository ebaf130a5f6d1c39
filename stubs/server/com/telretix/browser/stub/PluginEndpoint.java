package com.telretix.browser.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The plugin centre (ext_center), from stubs/server/data/plugins: plugins.json lists the plugins
 * and each plugin's folder holds the files of its zip.
 * <ul>
 * <li>POST .../ext_center/extList: the list, {extensions:[{extId, extVer, md5, sUpdate, url,
 * publicName, detailUrl, extIcon}], promoteNumber}, promoted plugins first; md5 is that of the
 * zip as served.</li>
 * <li>GET .../ext_center/ext/&lt;extName&gt;.zip: the plugin folder zipped (entries by name, fixed
 * times, so the same files give the same bytes).</li>
 * <li>GET .../ext_center/icon/&lt;extName&gt;.png: a 48 px square in a colour of the name.</li>
 * <li>GET .../ext_center/center.html (the market) and .../ext_center/detail.html?extId= (one
 * plugin, with the app's installed=0|1|2): pages whose buttons install through the app's bridge
 * vcExtensionCommunicateController, which answers installResult(...).</li>
 * </ul>
 */
public class PluginEndpoint implements StandInServer.Endpoint {

    static final File DATA = new File("stubs/server/data/plugins");
    private static final String BASE = "http://api.example/activity/api/ext_center/";
    private static final Pattern ZIP = Pattern.compile(".*/ext_center/ext/([\\w-]+)\\.zip");
    private static final Pattern ICON = Pattern.compile(".*/ext_center/icon/([\\w-]+)\\.png");

    @Override
    public String answer(String method, String path, Map<String, String> query, String body) {
        byte[] bytes = answerBytes(method, path, query, body);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public byte[] answerBytes(String method, String path, Map<String, String> query, String body) {
        try {
            if (path.endsWith("/ext_center/extList")) {
                return list().toString().getBytes(StandardCharsets.UTF_8);
            }
            Matcher zip = ZIP.matcher(path);
            if (zip.matches() && new File(DATA, zip.group(1)).isDirectory()) {
                return zip(zip.group(1));
            }
            if (path.endsWith("/ext_center/center.html") || path.endsWith("/ext_center/detail.html")) {
                return page(query.get("extId"), query.get("installed")).getBytes(StandardCharsets.UTF_8);
            }
            Matcher icon = ICON.matcher(path);
            if (icon.matches() && new File(DATA, icon.group(1)).isDirectory()) {
                return icon(icon.group(1));
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The list as the app receives it. */
    public static JSONObject list() throws Exception {
        JSONArray plugins = new JSONObject(read(new File(DATA, "plugins.json"))).getJSONArray("plugins");
        List<JSONObject> promoted = new ArrayList<>();
        List<JSONObject> others = new ArrayList<>();
        for (int i = 0; i < plugins.length(); i++) {
            JSONObject p = plugins.getJSONObject(i);
            String name = p.getString("extName");
            JSONObject e = new JSONObject();
            e.put("extId", p.getString("extId"));
            e.put("extVer", p.getString("extVer"));
            e.put("md5", md5(zip(name)));
            e.put("sUpdate", p.getString("sUpdate"));
            e.put("url", BASE + "ext/" + name + ".zip");
            e.put("publicName", p.getString("publicName"));
            e.put("detailUrl", BASE + "detail.html?extId=" + p.getString("extId"));
            e.put("extIcon", BASE + "icon/" + name + ".png");
            (p.optBoolean("promote") ? promoted : others).add(e);
        }
        JSONArray extensions = new JSONArray();
        promoted.forEach(extensions::put);
        others.forEach(extensions::put);
        JSONObject answer = new JSONObject();
        answer.put("extensions", extensions);
        answer.put("promoteNumber", promoted.size());
        return answer;
    }

    /** The market (extId null) or one plugin's page, with an install button per plugin. */
    private static String page(String extId, String installed) throws Exception {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><script>"
                + "function install(b){vcExtensionCommunicateController.installPlugin(b.getAttribute('data-install'));"
                + "b.textContent='Installing';}"
                + "function installResult(r){var b=r&&document.getElementById(r.extId);"
                + "if(b){b.textContent=r.opcode=='0'?'Installed':'Failed';}}</script></head><body>");
        JSONArray extensions = list().getJSONArray("extensions");
        for (int i = 0; i < extensions.length(); i++) {
            JSONObject e = extensions.getJSONObject(i);
            if (extId != null && !extId.equals(e.getString("extId"))) {
                continue;
            }
            JSONObject install = new JSONObject().put("url", e.getString("url")).put("extId", e.getString("extId"))
                    .put("md5", e.getString("md5")).put("callback", "installResult");
            String label = "1".equals(installed) ? "Installed" : "2".equals(installed) ? "Update" : "Install";
            html.append("<p><img src=\"").append(e.getString("extIcon")).append("\" width=\"48\"> ")
                    .append(e.getString("publicName")).append(" ").append(e.getString("extVer"))
                    .append(" <button id=\"").append(e.getString("extId")).append("\" data-install='")
                    .append(install.toString().replace("'", "&#39;")).append("' onclick=\"install(this)\">")
                    .append(label).append("</button></p>");
        }
        return html.append("</body></html>").toString();
    }

    /** The zip of the plugin's folder. */
    public static byte[] zip(String name) throws IOException {
        File[] files = new File(DATA, name).listFiles(File::isFile);
        Arrays.sort(files);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File file : files) {
                ZipEntry entry = new ZipEntry(file.getName());
                entry.setTime(315532800000L + 86400000L * 366);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    public static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] icon(String name) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
