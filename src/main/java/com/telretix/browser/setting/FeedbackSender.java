/*
 * Sends user feedback to the API server and reports the outcome. run builds a query URL from the
 * URL-encoded content and contact, adds common and device parameters through Statistics, opens a
 * connection and reads the whole response into a string. Any I/O failure turns the result into
 * "error". The callback runs once at the end, on whatever thread ran run.
 */
package com.telretix.browser.setting;

import android.text.TextUtils;

import com.telretix.browser.config.AppConfig;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class FeedbackSender implements Runnable {
    private static final String FEEDBACK_URL = AppConfig.apiServerUrl + "func.php?mp=android&type=feedback";

    private String content;
    private String contact;
    private FeedbackCallback callback;

    public FeedbackSender(String content, String contact, FeedbackCallback callback) {
        this.content = content;
        this.contact = contact;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // Encodes the fields in place, so a second call to run would encode them twice. UTF-8
            // is always supported, so the catch is only there because the method declares the
            // exception.
            content = URLEncoder.encode(content, "UTF-8");
            contact = URLEncoder.encode(contact, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.logException(e);
        }
        StringBuilder sb = new StringBuilder(FEEDBACK_URL);
        sb.append("&content=").append(content);
        // Content is always appended, even when empty; contact is appended only when it is
        // non-empty.
        if (!TextUtils.isEmpty(contact)) {
            sb.append("&contact=").append(contact);
        }

        // Common parameters go on first, then device parameters.
        String postUrl = Statistics.appendCommonParams(sb.toString());
        postUrl = Statistics.appendDeviceParams(postUrl);

        URL url;
        URLConnection connection;
        BufferedReader in = null;
        String result = "";
        try {
            url = new URL(postUrl);
            connection = url.openConnection();

            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
            connection.setRequestProperty("Charset", "UTF-8"); // 设置字符集编码

            connection.connect();

            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Joins the lines with no separator, so a multi-line response comes back as one
                // line.
                result += line;
            }

        } catch (MalformedURLException e) {
            result = "error";
            LogUtil.logException(e);
        } catch (IOException e) {
            result = "error";
            LogUtil.logException(e);
        } finally { // 使用finally块来关闭输入流
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // A failure while closing replaces a body that was already read with "error".
                    result = "error";
                    LogUtil.logException(e);
                }
            }
        }

        callback.onResult(result);
    }

}
