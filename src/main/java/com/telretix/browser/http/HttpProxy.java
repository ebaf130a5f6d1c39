package com.telretix.browser.http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.listener.UrlListener;
import com.telretix.browser.request.JsonPostRequest;
import com.telretix.browser.request.RequestManager;
import com.telretix.browser.utils.LogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class HttpProxy {

    /**
     * Already carries a query string, so buildUrl can append more parameters to it with "&".
     */
    public static final String SWITCH_URL = AppConfig.apiServerUrl + "switch.php?mp=android&type=switch";

    /**
     * Appends "&key=value" exactly as given, so the url must already contain a "?" query and the
     * caller must encode the values. Example: buildUrl(SWITCH_URL, "v", "2") ends with
     * "type=switch&v=2".
     */
    public static String buildUrl(String url, String key, String value) {
        return url + "&" + key + "=" + value;
    }

    /**
     * Sends a JSON request via Volley; the response is passed to the callback as a string.
     *
     * @param apiUrl   target URL
     * @param body     JSON body (nullable)
     * @param callback response callback
     */
    public static void sendPack(String apiUrl, JSONObject body, final UrlListener callback) {
        LogUtil.debug("HttpProxy", "call sendPack");
        // Volley sends GET when body is null and POST otherwise. Both outcomes reach the callback,
        // which must not be null.
        JsonObjectRequest request = new JsonObjectRequest(apiUrl, body,
                response -> {
                    String result = response.toString();
                    // An empty response string is passed on as null, the same way a network error
                    // is.
                    if (result != null && result.length() > 0) {
                        callback.onUrl(result);
                        LogUtil.debug("HttpProxy", result);
                    } else {
                        callback.onUrl(null);
                        LogUtil.debug("HttpProxy", "json is null!!!");
                    }
                },
                error -> {
                    // On any Volley error the callback receives null.
                    LogUtil.debug("HttpProxy", error.toString());
                    callback.onUrl(null);
                });
        RequestManager.addRequest(request, "HttpProxy");
    }

    /**
     * Sends a POST request with a 2500ms timeout and up to 3 retries.
     *
     * @param url      target URL
     * @param body     JSON body (nullable)
     * @param callback response callback
     */
    public static void postWithRetry(String url, JSONObject body, final UrlListener callback) {
        int socketTimeout = 2500;
        JsonPostRequest request = new JsonPostRequest(Request.Method.POST, url, body,
                response -> callback.onUrl(response.toString()),
                error -> {
                    // After the last retry fails, the callback receives null.
                    if (callback != null) {
                        callback.onUrl(null);
                    }
                });

        // Volley grows the timeout by itself on each retry, so the attempts wait 2500, 5000, 10000
        // and 20000 ms, four tries in all.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.0F);
        request.setRetryPolicy(policy);
        // HIGH priority lets the queue dispatch this ahead of normal-priority requests that are
        // still waiting.
        request.setPriority(Request.Priority.HIGH);
        RequestManager.addRequest(request, "HttpProxy");
    }

    /**
     * Raw HttpURLConnection request. Supports GET (null body) and POST (JSON body).
     * Response is returned as a string via callback.
     *
     * @param url      target URL
     * @param body     JSON body for POST (nullable for GET)
     * @param callback response callback (null on error)
     */
    public static void sendHttpRequest(final String url, final JSONObject body, final UrlListener callback) {
        // This does blocking network I/O on the calling thread, so it must be called off the
        // Android main thread. The callback also runs on that thread.
        try {
            URL realUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
            conn.setDoInput(true);
            // Output only for a POST: with it set, Android's connection sends a GET as a POST.
            conn.setDoOutput(body != null);

            // A non-null body selects POST with a JSON content type, and null selects GET.
            if (body != null) {
                // POST
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                // Only the connect timeout is set, so reading the response waits with no time
                // limit.
                conn.setConnectTimeout(5000);
                conn.setRequestProperty("Content-Type", "application/json");

                String jsonString = body.toString();
                // The method and headers must be set before this point, and the body is written
                // after the connection opens.
                conn.connect();

                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.write(jsonString.getBytes("UTF-8"));
                out.flush();
                out.close();
            } else {
                // GET
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
            }

            // getInputStream throws IOException for error status codes, which ends in a null
            // callback.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer response = new StringBuffer("");
            String line;
            // readLine drops line breaks, so a multi-line response arrives joined without them.
            while ((line = reader.readLine()) != null) {
                byte[] bs = line.getBytes();
                String s = new String(bs, "utf-8");
                response.append(s);
            }
            callback.onUrl(response.toString());
            System.out.println(response);
            reader.close();
            conn.disconnect();
        } catch (MalformedURLException e) {
            callback.onUrl(null);
            LogUtil.error(e);
        } catch (IOException e) {
            callback.onUrl(null);
            LogUtil.error(e);
        } catch (Exception e) {
            // Any other exception also ends with a null callback.
            LogUtil.error(e);
            callback.onUrl(null);
        }
    }

    public static String appendParam(String url, String key, String value) {
        return buildUrl(url, key, value);
    }

    public static void postJson(String url, JSONObject body, UrlListener callback) {
        postWithRetry(url, body, callback);
    }
}
