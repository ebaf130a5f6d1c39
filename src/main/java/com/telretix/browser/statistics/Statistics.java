/*
 * Builds GET URLs for a statistics log endpoint, queues them on RequestManager, and forwards named
 * events to Countly and Umeng. Each send starts from one of the type-specific log URLs and chains
 * appendParam calls to add common identity parameters, then device details, counters or flags.
 * Usage counters are int settings in ConfigManager: incrementStatCount raises them on a background
 * thread, sendFuncStatistics reads and reports them, and resetCounters zeroes them once the server
 * confirms. Both counter writes lock on Statistics.class. Heartbeat, custom-logo and function
 * reports treat the server as confirming when it answers with res "1" and a cv equal to the
 * expected value.
 */
package com.telretix.browser.statistics;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.homepage.customlogo.LogoManager;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.request.Callback;
import com.telretix.browser.request.RequestManager;
import com.telretix.browser.utils.DateUtils;
import com.telretix.browser.utils.DeviceUtils;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ly.count.android.sdk.Countly;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向统计服务器发送统计数据
 */
public class Statistics {

    /**
     * Every log URL already has a query string (mp and type), so appendParam can always join
     * further parameters with '&' rather than '?'.
     */
    public static final String installEndUrl = AppConfig.apiServerUrl + "log.php?mp=android&type=installEnd";
    public static final String updateEndUrl = AppConfig.apiServerUrl + "log.php?mp=android&type=updateEnd";
    public static final String newsClickUrl = AppConfig.apiServerUrl + "log.php?mp=android&type=newsClick";
    public static final String funcStatUrl = AppConfig.apiServerUrl + "log.php?mp=android&type=funcStat";
    public static final String switchUrl = AppConfig.apiServerUrl + "log.php?mp=android&type=switch";
    public static final String addUrlLogUrl = AppConfig.apiServerUrl + "log.php?mp=android&type=addUrl";
    public static final String logoLinkUrl = AppConfig.apiServerUrl + "log.php?mp=android&type=logoLink";
    public static final String logoIdUrl = AppConfig.apiServerUrl + "log.php?mp=android&type=logoId";
    public static final String aliveUrl = AppConfig.apiServerUrl + "log.php?mp=android&type=alive";
    public static final String recordClickUrl = AppConfig.apiServerUrl + "log.php?mp=android&type=recordClick";
    public static final String bookMarkUrl = AppConfig.apiServerUrl + "log.php?mp=android&type=bookMark";

    /**
     * Uses the current channel id for cid; sendRequest, sendFuncStatistics and
     * sendSwitchStatistics all take this form.
     */
    public static String appendCommonParams(String url) {
        return appendCommonParams(url, false);
    }

    /**
     * Appends version, OS, channel, model and device id, in that order. When isOriginCID is true,
     * cid comes from AppConfig.originChannelId, not the channel id. Every value is URL-encoded here.
     */
    public static String appendCommonParams(String url, boolean isOriginCID) {
        // All five values are encoded before appending, because appendParam does no encoding of
        // its own.
        String ver = urlEncode(DeviceUtils.getVersionName());
        String os = urlEncode(DeviceUtils.getOsVersion());
        String cid;
        if (isOriginCID) {
            cid = urlEncode(String.valueOf(AppConfig.originChannelId));
        } else {
            cid = urlEncode(DeviceUtils.getChannelId());
        }
        String mmod = urlEncode(DeviceUtils.getModel());
        String mid = urlEncode(DeviceUtils.getDeviceId(JuziApp.getContext()));

        String result = appendParam(url, "ver", ver);
        result = appendParam(result, "os", os);
        result = appendParam(result, "cid", cid);
        result = appendParam(result, "mmod", mmod);
        return appendParam(result, "mid", mid);
    }

    /**
     * Plain concatenation with no encoding and no '?' check, so url must already hold a query
     * string. An empty value yields "name=", and a null value yields "name=null". Example:
     * ("log.php?type=alive", "cv", "42") gives "log.php?type=alive&cv=42".
     */
    public static String appendParam(String url, String paramName, String paramValue) {
        return url + "&" + paramName + "=" + paramValue;
    }

    /**
     * URLEncoder does form encoding, so a space becomes '+' and non-ASCII text becomes UTF-8
     * percent escapes. If the encoding is unsupported, the raw value is returned. value must not
     * be null, since URLEncoder.encode does not accept null.
     */
    public static String urlEncode(String value) {
        String result = value;
        try {
            result = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        return result;
    }

    /**
     * Getters that do not return a String go through String.valueOf before encoding. mem, sd and
     * sr are encoded directly.
     */
    public static String appendDeviceParams(String url) {
        // Device details are added only when sendRequest is called with isDeviceParamsNecessary
        // true, after the common parameters. A null return from a getter wrapped in String.valueOf
        // is sent as the text "null".
        String cpu = urlEncode(String.valueOf(DeviceUtils.getCpuInfo()));
        String mem = urlEncode(DeviceUtils.getMemoryInfo(JuziApp.getContext()));
        String sd = urlEncode(DeviceUtils.getSdCardInfo());
        String sr = urlEncode(DeviceUtils.getScreenResolution());
        String bro = urlEncode(String.valueOf(DeviceUtils.getBrowserInfo(JuziApp.getContext())));
        String mk = urlEncode(String.valueOf(DeviceUtils.getBookmarkInfo(JuziApp.getContext())));
        String safe = urlEncode(String.valueOf(DeviceUtils.getSafeInfo(JuziApp.getContext())));
        String dbr = urlEncode(String.valueOf(DeviceUtils.getDbrInfo(JuziApp.getContext())));

        String result = appendParam(url, "cpu", cpu);
        result = appendParam(result, "mem", mem);
        result = appendParam(result, "sd", sd);
        result = appendParam(result, "sr", sr);
        result = appendParam(result, "bro", bro);
        result = appendParam(result, "mk", mk);
        result = appendParam(result, "safe", safe);
        return appendParam(result, "dbr", dbr);
    }

    /**
     * 发送首次安装完成的记录
     */
    public static void sendInstallEnd() {
        // Sends common plus device parameters, with no reply check and no callback.
        sendRequestAsync(installEndUrl, true, null);
    }

    /**
     * 发送更新完成的记录
     */
    public static void sendUpdateEnd() {
        sendRequestAsync(updateEndUrl, true, null);
    }

    /**
     * 发送心跳
     */
    public static void sendAlive(Callback callback) {
        // cv is a random number from 0 to 49999. It goes out in the URL, and sendRequest needs the
        // server to echo it back before it will report success.
        Random random = new Random();
        int cv = random.nextInt(50000);
        String url = appendParam(aliveUrl, "cv", String.valueOf(cv));
        // callback must be non-null, because a verified request always calls callback.onResult
        // once a response arrives. The result is true only for a matching cv and res "1". It is
        // false for a mismatch or an unparsable body. It is not called at all on a network error.
        sendRequest(url, true, true, String.valueOf(cv), callback);
    }

    public static void sendNewsClick() {
        // Bare click ping: common parameters only, with no device details and no reply check.
        sendRequestAsync(newsClickUrl, false, null);
    }

    /**
     * 统计点击logo
     */
    public static void sendLogoLink(String url, String title) {
        String logoUrl = logoLinkUrl;
        // url and title are encoded, so characters such as '&' or '=' in a page address cannot
        // split the query string.
        logoUrl = appendParam(logoUrl, "url", urlEncode(url));
        logoUrl = appendParam(logoUrl, "title", urlEncode(title));
        LogUtil.log("Statistics", "send logolink stat:" + logoUrl);
        sendRequestAsync(logoUrl, false, null);
    }

    /**
     * 统计使用过的用户定制的logoid，每天一次
     */
    public static void sendCustomLogoStat() {
        //统计logo id
        long timestamp = ConfigManager.getInstance().getSendLogoTimestamp();
        // Limits the send to once per calendar day, as DateUtils.isSameDay judges it. The stored
        // timestamp changes only after a confirmed send, so a failed or unanswered request is
        // tried again on the next call that same day.
        if (DateUtils.isSameDay(new Date(timestamp), new Date(System.currentTimeMillis()))) {
            return;
        }

        List<Long> usedLogoList = LogoManager.getInstance().getLogoIds();
        String url = logoIdUrl;
        // Each used id becomes its own flag parameter; for example, ids 3 and 42 add
        // "&id3=1&id42=1". An empty list sends the bare logoId URL.
        for (Long logoId : usedLogoList) {
            url = appendParam(url, String.format("id%d", logoId), "1");
        }
        // This request carries no cv parameter, and the expected echo is "". So success requires
        // the reply's cv field to equal the empty string and res to be "1".
        sendRequest(url, false, true, "", new Callback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    //更新本地时间戳
                    ConfigManager.getInstance().setSendLogoTimestamp(System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * 统计添加的url
     */
    public static void sendAddUrl(String url) {
        String addUrl = addUrlLogUrl;
        // The url is appended as given, without urlEncode, unlike sendLogoLink.
        addUrl = appendParam(addUrl, "url", url);
        LogUtil.log("Statistics", "send add url:" + addUrl);
        sendRequestAsync(addUrl, false, null);
    }

    /**
     * 统计点击恢复页面的次数
     */
    public static void sendRecoverPage(String page) {
        String recoverUrl = recordClickUrl;
        // The page value goes out under the name dbr, which is the same name appendDeviceParams
        // uses for its own value on other requests.
        recoverUrl = appendParam(recoverUrl, "dbr", urlEncode(page));
        LogUtil.log("Statistics", "send recover page stat:" + recoverUrl);
        sendRequestAsync(recoverUrl, false, null);
    }

    /**
     * 统计书签个数
     */
    public static void sendBookmarkCount(int count) {
        String url = bookMarkUrl;
        // The count is sent under mk, the name appendDeviceParams also uses.
        url = appendParam(url, "mk", urlEncode(String.valueOf(count)));
        LogUtil.log("Statistics", "send bookmark count stat:" + url);
        sendRequestAsync(url, false, null);
    }

    /**
     * URL order is the type URL, then the common parameters, then device parameters when
     * requested. With a null request body, Volley's JsonObjectRequest issues a GET. cvValue is
     * used only when isVerifyResponse is true. With isVerifyResponse false, the reply is ignored
     * and callback is never called.
     */
    private static void sendRequest(String url, boolean isDeviceParamsNecessary, final boolean isVerifyResponse, final String cvValue, final Callback callback) {
        String requestUrl = appendCommonParams(url);
        if (isDeviceParamsNecessary) {
            requestUrl = appendDeviceParams(requestUrl);
        }
        LogUtil.log("Statistics", "url=" + requestUrl);

        JsonObjectRequest request = new JsonObjectRequest(requestUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isVerifyResponse) {
                    boolean isSuccess = false;
                    String res = response.toString();
                    if (res != null && res.length() > 0) {
                        JSONObject jsonObject = null;
                        try {
                            // Keeps only the text from the first '{' to the last '}' before
                            // parsing it again into a fresh JSONObject.
                            res = res.substring(res.indexOf("{"), res.lastIndexOf("}") + 1);
                            jsonObject = new JSONObject(res);
                            // Both fields must be present, and cv is compared as a string. A sent
                            // cv of 123 matches only a reply cv of "123".
                            if (jsonObject != null && jsonObject.has("res") && jsonObject.has("cv") && cvValue.equals(jsonObject.getString("cv"))) {
                                String resValue = jsonObject.getString("res");
                                if (resValue.equals("1")) {
                                    isSuccess = true;
                                }
                            }
                        } catch (JSONException e) {
                            // Any failure in trimming or parsing leaves isSuccess false, so the
                            // callback below still runs and receives false.
                            LogUtil.logException(e);
                        } catch (Exception e) {
                            LogUtil.logException(e);
                        }
                    }
                    callback.onResult(isSuccess);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Only queues the request, so the reply and the callback arrive later, on whatever thread
        // Volley delivers them.
        RequestManager.addRequest(request, "weather request");
    }

    /**
     * Fire-and-forget variant: the reply check is off, so the callback argument is never called.
     */
    private static void sendRequestAsync(String url, boolean isDeviceParamsNecessary, Callback callback) {
        sendRequest(url, isDeviceParamsNecessary, false, "", callback);
    }

    /**
     * 将统计的某计数+1
     */
    public static void incrementStatCount(final String key) {
        // Returns before the new value is stored; the increment happens later on a ThreadManager
        // thread.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // resetCounters is a static synchronized method, so it holds this same
                // Statistics.class monitor. That lets the read, add and write here act as one step
                // against a reset.
                synchronized (Statistics.class) { // an increment and a counter reset do not interleave
                    // A key never written before is read through getIntSetting, and the result
                    // plus one is stored.
                    int curValue = ConfigManager.getInstance().getIntSetting(key);
                    curValue++;
                    ConfigManager.getInstance().setIntSetting(key, curValue);
                }
            }
        });
    }

    /**
     * Each counter helper reads its values from ConfigManager at the moment of the call and
     * appends them as decimal text under the same names as the setting keys.
     */
    private static String appendCountersA(String url) {
        int a1 = ConfigManager.getInstance().getIntSetting("a1");
        int a2 = ConfigManager.getInstance().getIntSetting("a2");
        int a3 = ConfigManager.getInstance().getIntSetting("a3");
        int a4 = ConfigManager.getInstance().getIntSetting("a4");
        int a5 = ConfigManager.getInstance().getIntSetting("a5");
        int a6 = ConfigManager.getInstance().getIntSetting("a6");
        int a7 = ConfigManager.getInstance().getIntSetting("a7");
        int a8 = ConfigManager.getInstance().getIntSetting("a8");
        int a9 = ConfigManager.getInstance().getIntSetting("a9");
        int a10 = ConfigManager.getInstance().getIntSetting("a10");
        int a11 = ConfigManager.getInstance().getIntSetting("a11");

        String result = appendParam(url, "a1", String.valueOf(a1));
        result = appendParam(result, "a2", String.valueOf(a2));
        result = appendParam(result, "a3", String.valueOf(a3));
        result = appendParam(result, "a4", String.valueOf(a4));
        result = appendParam(result, "a5", String.valueOf(a5));
        result = appendParam(result, "a6", String.valueOf(a6));
        result = appendParam(result, "a7", String.valueOf(a7));
        result = appendParam(result, "a8", String.valueOf(a8));
        result = appendParam(result, "a9", String.valueOf(a9));
        result = appendParam(result, "a10", String.valueOf(a10));
        return appendParam(result, "a11", String.valueOf(a11));
    }

    private static String appendCountersB(String url) {
        int a12 = ConfigManager.getInstance().getIntSetting("a12");
        int a13 = ConfigManager.getInstance().getIntSetting("a13");
        int a14 = ConfigManager.getInstance().getIntSetting("a14");

        String result = appendParam(url, "a12", String.valueOf(a12));
        result = appendParam(result, "a13", String.valueOf(a13));
        return appendParam(result, "a14", String.valueOf(a14));
    }

    private static String appendCountersC(String url) {
        int a15 = ConfigManager.getInstance().getIntSetting("a15");
        int a16 = ConfigManager.getInstance().getIntSetting("a16");
        int a17 = ConfigManager.getInstance().getIntSetting("a17");
        int a18 = ConfigManager.getInstance().getIntSetting("a18");
        int a19 = ConfigManager.getInstance().getIntSetting("a19");
        int a20 = ConfigManager.getInstance().getIntSetting("a20");
        int a21 = ConfigManager.getInstance().getIntSetting("a21");
        int a22 = ConfigManager.getInstance().getIntSetting("a22");

        String result = appendParam(url, "a15", String.valueOf(a15));
        result = appendParam(result, "a16", String.valueOf(a16));
        result = appendParam(result, "a17", String.valueOf(a17));
        result = appendParam(result, "a18", String.valueOf(a18));
        result = appendParam(result, "a19", String.valueOf(a19));
        result = appendParam(result, "a20", String.valueOf(a20));
        result = appendParam(result, "a21", String.valueOf(a21));
        return appendParam(result, "a22", String.valueOf(a22));
    }

    private static String appendCountersD(String url) {
        int a23 = ConfigManager.getInstance().getIntSetting("a23");
        int a24 = ConfigManager.getInstance().getIntSetting("a24");
        int a25 = ConfigManager.getInstance().getIntSetting("a25");
        int a26 = ConfigManager.getInstance().getIntSetting("a26");
        int a27 = ConfigManager.getInstance().getIntSetting("a27");
        int a28 = ConfigManager.getInstance().getIntSetting("a28");
        int a29 = ConfigManager.getInstance().getIntSetting("a29");

        String result = appendParam(url, "a23", String.valueOf(a23));
        result = appendParam(result, "a24", String.valueOf(a24));
        result = appendParam(result, "a25", String.valueOf(a25));
        result = appendParam(result, "a26", String.valueOf(a26));
        result = appendParam(result, "a27", String.valueOf(a27));
        result = appendParam(result, "a28", String.valueOf(a28));
        return appendParam(result, "a29", String.valueOf(a29));
    }

    private static String appendCountersE(String url) {
        int a30 = ConfigManager.getInstance().getIntSetting("a30");
        int a31 = ConfigManager.getInstance().getIntSetting("a31");
        int a32 = ConfigManager.getInstance().getIntSetting("a32");
        int a33 = ConfigManager.getInstance().getIntSetting("a33");

        String result = appendParam(url, "a30", String.valueOf(a30));
        result = appendParam(result, "a31", String.valueOf(a31));
        result = appendParam(result, "a32", String.valueOf(a32));
        return appendParam(result, "a33", String.valueOf(a33));
    }

    private static String appendCountersF(String url) {
        int a34 = ConfigManager.getInstance().getIntSetting("a34");
        int a35 = ConfigManager.getInstance().getIntSetting("a35");
        int a36 = ConfigManager.getInstance().getIntSetting("a36");
        int a37 = ConfigManager.getInstance().getIntSetting("a37");
        int a38 = ConfigManager.getInstance().getIntSetting("a38");
        int a39 = ConfigManager.getInstance().getIntSetting("a39");
        int a40 = ConfigManager.getInstance().getIntSetting("a40");
        int a41 = ConfigManager.getInstance().getIntSetting("a41");

        String result = appendParam(url, "a34", String.valueOf(a34));
        result = appendParam(result, "a35", String.valueOf(a35));
        result = appendParam(result, "a36", String.valueOf(a36));
        result = appendParam(result, "a37", String.valueOf(a37));
        result = appendParam(result, "a38", String.valueOf(a38));
        result = appendParam(result, "a39", String.valueOf(a39));
        result = appendParam(result, "a40", String.valueOf(a40));
        return appendParam(result, "a41", String.valueOf(a41));
    }

    private static String appendCountersG(String url) {
        int a42 = ConfigManager.getInstance().getIntSetting("a42");
        int a43 = ConfigManager.getInstance().getIntSetting("a43");
        int a44 = ConfigManager.getInstance().getIntSetting("a44");

        String result = appendParam(url, "a42", String.valueOf(a42));
        result = appendParam(result, "a43", String.valueOf(a43));
        return appendParam(result, "a44", String.valueOf(a44));
    }

    private static String appendCounterA45(String url) {
        int a45 = ConfigManager.getInstance().getIntSetting("a45");

        return appendParam(url, "a45", String.valueOf(a45));
    }

    private static String appendCountersH(String url) {
        int a46 = ConfigManager.getInstance().getIntSetting("a46");
        int a47 = ConfigManager.getInstance().getIntSetting("a47");

        String result = appendParam(url, "a46", String.valueOf(a46));
        return appendParam(result, "a47", String.valueOf(a47));
    }

    private static String appendCountersI(String url) {
        int a48 = ConfigManager.getInstance().getIntSetting("a48");
        int a49 = ConfigManager.getInstance().getIntSetting("a49");

        String result = appendParam(url, "a48", String.valueOf(a48));
        return appendParam(result, "a49", String.valueOf(a49));
    }

    private static String appendCounterA50(String url) {
        int a50 = ConfigManager.getInstance().getIntSetting("a50");

        return appendParam(url, "a50", String.valueOf(a50));
    }

    /**
     * a51 is halved, and a52 gains half of a52n, using integer division that drops the remainder.
     * a53 is their sum. Example: a51=7, a52=3, a52n=5 gives a51=3, a52=2+3=5 and a53=8. a53 is
     * computed here and not stored as a setting.
     */
    private static String appendCountersJ(String url) {
        int a51 = ConfigManager.getInstance().getIntSetting("a51");
        int a52 = ConfigManager.getInstance().getIntSetting("a52");
        int a52n = ConfigManager.getInstance().getIntSetting("a52n");
        a51 = a51 / 2;
        a52 = a52n / 2 + a52;
        int a53 = a51 + a52;

        String result = appendParam(url, "a51", String.valueOf(a51));
        result = appendParam(result, "a52", String.valueOf(a52));
        return appendParam(result, "a53", String.valueOf(a53));
    }

    private static String appendSwitchFlags(String url) {
        // Each card switch is sent as 1 when enabled and 0 when disabled.
        int b1 = ConfigManager.getInstance().isCardNewsEnabled() ? 1 : 0;
        int b2 = ConfigManager.getInstance().isCardNavigateEnabled() ? 1 : 0;
        int b3 = ConfigManager.getInstance().isCardToolsEnabled() ? 1 : 0;

        String result = appendParam(url, "b1", String.valueOf(b1));
        result = appendParam(result, "b2", String.valueOf(b2));
        return appendParam(result, "b3", String.valueOf(b3));
    }

    private static String appendSettingFlags(String url) {
        // b11 and b8 are sent as the raw ints ConfigManager returns, not as 0/1 flags.
        int b11 = ConfigManager.getInstance().getImageMode();
        int b4 = ConfigManager.getInstance().isNightMode() ? 1 : 0;
        int b6 = ConfigManager.getInstance().isFullScreen() ? 1 : 0;
        // b7 is 0 with no external storage, 1 when storage is present and writable, and 2 when it
        // is present but not writable.
        int b7 = 0;
        if (FileUtils.hasExternalStorage()) {
            if (FileUtils.isExternalStorageWritable()) {
                b7 = 1;
            } else {
                b7 = 2;
            }
        }
        int b8 = ConfigManager.getInstance().getSlidingBackForward();
        int b9 = DeviceUtils.isDefaultBrowser(JuziApp.getContext()) ? 1 : 0;
        int b10 = ConfigManager.getInstance().isPrivacyMode() ? 1 : 0;

        // The parameter order is b11, b4, b6, b7, b8, b9, b10, not numeric order.
        String result = appendParam(url, "b11", String.valueOf(b11));
        result = appendParam(result, "b4", String.valueOf(b4));
        result = appendParam(result, "b6", String.valueOf(b6));
        result = appendParam(result, "b7", String.valueOf(b7));
        result = appendParam(result, "b8", String.valueOf(b8));
        result = appendParam(result, "b9", String.valueOf(b9));
        return appendParam(result, "b10", String.valueOf(b10));
    }

    /**
     * Runs only from sendFuncStatistics after a confirmed reply. Being static synchronized, it
     * shares the Statistics.class lock with incrementStatCount's block, so a write from an
     * increment cannot land in the middle of the reset. It also writes zero to the b4, b5, b6 and
     * b11 settings.
     */
    private static synchronized void resetCounters() {
        ConfigManager.getInstance().setIntSetting("a1", 0);
        ConfigManager.getInstance().setIntSetting("a2", 0);
        ConfigManager.getInstance().setIntSetting("a3", 0);
        ConfigManager.getInstance().setIntSetting("a4", 0);
        ConfigManager.getInstance().setIntSetting("a5", 0);
        ConfigManager.getInstance().setIntSetting("a6", 0);
        ConfigManager.getInstance().setIntSetting("a7", 0);
        ConfigManager.getInstance().setIntSetting("a8", 0);
        ConfigManager.getInstance().setIntSetting("a9", 0);
        ConfigManager.getInstance().setIntSetting("a10", 0);
        ConfigManager.getInstance().setIntSetting("a11", 0);
        ConfigManager.getInstance().setIntSetting("a12", 0);
        ConfigManager.getInstance().setIntSetting("a13", 0);
        ConfigManager.getInstance().setIntSetting("b4", 0);
        ConfigManager.getInstance().setIntSetting("b5", 0);
        ConfigManager.getInstance().setIntSetting("b11", 0);
        ConfigManager.getInstance().setIntSetting("b6", 0);
        ConfigManager.getInstance().setIntSetting("a14", 0);
        ConfigManager.getInstance().setIntSetting("a15", 0);
        ConfigManager.getInstance().setIntSetting("a16", 0);
        ConfigManager.getInstance().setIntSetting("a17", 0);
        ConfigManager.getInstance().setIntSetting("a18", 0);
        ConfigManager.getInstance().setIntSetting("a19", 0);
        ConfigManager.getInstance().setIntSetting("a20", 0);
        ConfigManager.getInstance().setIntSetting("a21", 0);
        ConfigManager.getInstance().setIntSetting("a22", 0);
        ConfigManager.getInstance().setIntSetting("a23", 0);
        ConfigManager.getInstance().setIntSetting("a24", 0);
        ConfigManager.getInstance().setIntSetting("a25", 0);
        ConfigManager.getInstance().setIntSetting("a26", 0);
        ConfigManager.getInstance().setIntSetting("a27", 0);
        ConfigManager.getInstance().setIntSetting("a28", 0);
        ConfigManager.getInstance().setIntSetting("a29", 0);
        ConfigManager.getInstance().setIntSetting("a31", 0);
        ConfigManager.getInstance().setIntSetting("a32", 0);
        ConfigManager.getInstance().setIntSetting("a33", 0);
        ConfigManager.getInstance().setIntSetting("a30", 0);
        ConfigManager.getInstance().setIntSetting("a34", 0);
        ConfigManager.getInstance().setIntSetting("a37", 0);
        ConfigManager.getInstance().setIntSetting("a36", 0);
        ConfigManager.getInstance().setIntSetting("a35", 0);
        ConfigManager.getInstance().setIntSetting("a39", 0);
        ConfigManager.getInstance().setIntSetting("a40", 0);
        ConfigManager.getInstance().setIntSetting("a41", 0);
        ConfigManager.getInstance().setIntSetting("a38", 0);
        ConfigManager.getInstance().setIntSetting("a42", 0);
        ConfigManager.getInstance().setIntSetting("a43", 0);
        ConfigManager.getInstance().setIntSetting("a44", 0);
        ConfigManager.getInstance().setIntSetting("a45", 0);
        ConfigManager.getInstance().setIntSetting("a46", 0);
        ConfigManager.getInstance().setIntSetting("a47", 0);
        ConfigManager.getInstance().setIntSetting("a48", 0);
        ConfigManager.getInstance().setIntSetting("a49", 0);
        ConfigManager.getInstance().setIntSetting("a50", 0);
        ConfigManager.getInstance().setIntSetting("a51", 0);
        ConfigManager.getInstance().setIntSetting("a52", 0);
        ConfigManager.getInstance().setIntSetting("a52n", 0);
    }

    /**
     * Sends only the common parameters and the counters, without device details. The counters go
     * out in ascending groups: a1 to a50, then the derived a51 to a53, then a random cv.
     */
    public static void sendFuncStatistics(String url) {
        String requestUrl = appendCommonParams(url);
        requestUrl = appendCountersA(requestUrl);
        requestUrl = appendCountersB(requestUrl);
        requestUrl = appendCountersC(requestUrl);
        requestUrl = appendCountersD(requestUrl);
        requestUrl = appendCountersE(requestUrl);
        requestUrl = appendCountersF(requestUrl);
        requestUrl = appendCountersG(requestUrl);
        requestUrl = appendCounterA45(requestUrl);
        requestUrl = appendCountersH(requestUrl);
        requestUrl = appendCountersI(requestUrl);
        requestUrl = appendCounterA50(requestUrl);
        requestUrl = appendCountersJ(requestUrl);
        Random random = new Random();
        final int cv = random.nextInt(50000);
        requestUrl = appendParam(requestUrl, "cv", String.valueOf(cv));
        LogUtil.log("Statistics", "sendFuncStatistics:" + requestUrl);

        JsonObjectRequest request = new JsonObjectRequest(requestUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = response.toString();
                if (result != null && result.length() > 0) {
                    // Trims the reply to its outermost braces, as sendRequest does. Here only
                    // JSONException is caught.
                    result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        // The counters are zeroed only when the reply echoes this request's cv as
                        // a string and res is "1". On a mismatch, on any other res, or on a
                        // network error they keep their values, so the next report counts them
                        // again.
                        if (jsonObject != null && jsonObject.has("res") && jsonObject.has("cv") && String.valueOf(cv).equals(jsonObject.getString("cv"))) {
                            String resV = jsonObject.getString("res");
                            if (resV.equals("1")) {
                                resetCounters();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error is logged, and the counters are left untouched.
                LogUtil.log("Statistics", error.toString());
            }
        });

        RequestManager.addRequest(request, "json request");
    }

    /**
     * Sends common parameters plus the card switches and settings flags. A cv is appended, but no
     * reply is checked and no callback is passed.
     */
    public static void sendSwitchStatistics(String url) {
        String requestUrl = appendCommonParams(url);
        requestUrl = appendSwitchFlags(requestUrl);
        requestUrl = appendSettingFlags(requestUrl);
        Random random = new Random();
        final int cv = random.nextInt(50000);
        requestUrl = appendParam(requestUrl, "cv", String.valueOf(cv));
        LogUtil.log("Statistics", "sendSwitchStatistics:" + requestUrl);
        RequestManager.sendGetRequest(requestUrl, null);
    }

    /**
     * Returns "0" for an empty url, a url whose host cannot be read, or no match.
     */
    public static String getNavId(String url) {
        String navId = "0";
        //url判断
        if (!TextUtils.isEmpty(url)) {
            // 先判断是否在业务列表中
            String[] businessUrls = JuziApp.getApp().getResources().getStringArray(R.array.business_url_list);
            // Needs an exact match of the whole url string; entry i maps to i+1001, so the first
            // business entry gives "1001".
            for (int i = 0; i < businessUrls.length; i++) {
                if (TextUtils.equals(url, businessUrls[i])) {
                    return String.valueOf(i + 1001);
                }
            }

            // 再判断是否为导航
            String[] host_tags = JuziApp.getApp().getResources().getStringArray(R.array.logo_nav_list);
            String host = null;
            try {
                // Only the host is compared against logo_nav_list, so a link with any path or
                // query on a listed host still matches. A parse failure leaves host null, which
                // returns "0" below.
                host = Uri.parse(url).getHost();
                LogUtil.log("click_host", "host = " + host);
            } catch (Exception e) {
                LogUtil.logException(e);
            }
            if (TextUtils.isEmpty(host)) {
                return navId;
            }
            // Host entry i maps to the plain index as text; for example, the third entry gives
            // "2".
            for (int i = 0; i < host_tags.length; i++) {
                if (TextUtils.equals(host, host_tags[i])) {
                    navId = String.valueOf(i);
                    LogUtil.log("click_host", "get nav_id = " + navId);
                    return navId;
                }
            }
        }
        return navId;
    }


    /**
     * Each event goes to both Countly, with a count of 1, and Umeng's MobclickAgent under the same
     * tag.
     */
    public static void recordEvent(String tagName) {
        Countly.sharedInstance().recordEvent(tagName, 1);
        MobclickAgent.onEvent(JuziApp.getContext(), tagName);
    }

    /**
     * The same map goes to both services as segmentation or attributes, with a count of 1 for
     * Countly.
     */
    public static void recordEventWithMap(String tagName, Map<String, String> map) {
        Countly.sharedInstance().recordEvent(tagName, map, 1);
        MobclickAgent.onEvent(JuziApp.getContext(), tagName, map);
    }

    /**
     * Alias of recordEvent.
     */
    public static void onEvent(String tagName) {
        recordEvent(tagName);
    }

    /**
     * Alias of recordEventWithMap.
     */
    public static void recordSegmentedEvent(String tagName, Map<String, String> map) {
        recordEventWithMap(tagName, map);
    }

    /**
     * Alias of urlEncode, with the same form encoding and the same rule against a null value.
     */
    public static String encode(String value) {
        return urlEncode(value);
    }
}
