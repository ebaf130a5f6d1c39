/*
 * Reads the locally stored updateLogo file from the app's files directory and turns it into a
 * ServerLogoConfig. The result is null when the file is missing, is not valid JSON, or lacks
 * replace_all. logos stays null unless logo_info is a non-empty array whose entries all parse.
 * Only entries that carry all seven required keys are kept, with url, img and md5 trimmed.
 */
package com.telretix.browser.homepage.customlogo;

import com.telretix.browser.JuziApp;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.HttpUtils;
import com.telretix.browser.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerLogoParser {

    private static HttpClient httpClient = HttpUtils.createHttpClient(HttpUtils.getClientConfig(JuziApp.getInstance()));

    /**
     * Runs synchronously on the caller's thread and does no network access itself.
     */
    public static ServerLogoConfig parse() {
        ServerLogoConfig config = null;
        String fileName = JuziApp.getInstance().getFilesDir().toString() + File.separator + "updateLogo";
        File file = new File(fileName);

        if (file.exists()) {
            LogUtil.info("ServerLogoJsonParser", "file exist()");

            byte[] data = FileUtils.readBytes(file);
            // new String(data) decodes the bytes with the platform default charset.
            String strData = new String(data);
            LogUtil.info("ServerLogoJsonParser", "strData:" +strData);
            JSONObject result;
            try {
                result = new JSONObject(strData);
                LogUtil.info("ServerLogoJsonParser", "new JSONObject(strData)");
                if (result != null && result.has("replace_all")) {
                    config = new ServerLogoConfig();

                    config.replaceAll = result.getString("replace_all");
                    if (result.has("logo_info")) {
                        JSONArray array = result.getJSONArray("logo_info");

                        if (null != array && array.length() > 0) {
                            List<LogoEntry> entrys = new ArrayList<LogoEntry>();

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);

                                // An entry missing any key is skipped without failing the list. A
                                // value of the wrong type, such as a non-numeric replace_level,
                                // throws; the exception is logged, and the config is returned with
                                // logos still null.
                                if (null != obj && obj.has("replace_level")
                                        && obj.has("old_id") && obj.has("new_id")
                                        && obj.has("title")  && obj.has("url")
                                        && obj.has("img")    && obj.has("md5")) {

                                    LogoEntry entry = new LogoEntry();
                                    entry.replaceLevel = obj.getInt("replace_level");
                                    entry.oldId = obj.getInt("old_id");
                                    entry.newId = obj.getInt("new_id");
                                    entry.title = obj.getString("title");
                                    entry.url = obj.getString("url");
                                    entry.url = entry.url.trim();
                                    entry.img = obj.getString("img");
                                    entry.img = entry.img.trim();
                                    entry.md5 = obj.getString("md5");
                                    entry.md5 = entry.md5.trim();

                                    entrys.add(entry);
                                }
                            }

                            // The list is assigned only after the loop finishes, so a partly
                            // parsed list is never exposed.
                            config.logos = entrys;
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtil.logException(e);
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }

        return config;
    }


}
