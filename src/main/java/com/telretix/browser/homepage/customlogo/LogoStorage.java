/*
 * Keeps the homepage logo list in memory and round-trips it through a JSON file shaped as {maxPos,
 * roots:{logo:{title, children, pos}}}. readFile and loadFile parse the children into LogoItem2
 * items and rewrite some legacy entries on the way. save and saveToFile serialize the items back,
 * and can seed the seven built-in defaults when the list is empty. The items list is the shared
 * state, and it also serves as the lock for the synchronized blocks; maxPos tracks the last
 * position handed out.
 */
package com.telretix.browser.homepage.customlogo;

import android.text.TextUtils;

import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.utils.ConfigWrapper;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoStorage {

    /**
     * addItem increments this value, and buildChildrenJson resets it to the number of items it
     * writes whenever the list is non-empty.
     */
    private Integer maxPos = 0;
    /**
     * Also the monitor for every synchronized block below, so setItems swaps in a different
     * monitor along with the data.
     */
    private List<LogoItem2> items = new ArrayList<LogoItem2>();

    /**
     * titles, urls and ids are parallel arrays that addDefaults and parseChildren index together,
     * so their order and length must stay matched; urls are resolved from app resources when the
     * object is built.
     */
    private String titles[] = new String[]{"百度", "网址大全", "神马", "头条新闻", "京东", "糗事百科", "美女秀"};
    private String urls[] = new String[]{
            JuziApp.getInstance().getString(R.string.url_baidu),
            JuziApp.getInstance().getString(R.string.url_hao123),
            JuziApp.getInstance().getString(R.string.url_shenma),
            JuziApp.getInstance().getString(R.string.url_toutiao),
            JuziApp.getInstance().getString(R.string.url_jingdong),
            JuziApp.getInstance().getString(R.string.url_qiubai),
            JuziApp.getInstance().getString(R.string.url_meinv),
    };

    private int ids[] = new int[]{
            11009,
            1016,
            11010,
            1018,
            1001,
            21,
            21007
    };

    /**
     * Returns the live list itself rather than a copy; the lock covers only the read of the
     * reference, not the caller's later use of it.
     */
    public List<LogoItem2> getItems() {
        synchronized(items) {
            return items;
        }
    }

    public boolean isEmpty() {
        return items.size() == 0;
    }

    public void loadFile(File file) {
        readFile(file);
    }

    public void save(File file) {
        saveToFile(file, true);
    }

    public int size() {
        return items.size();
    }

    /**
     * Collects ids in list order and skips any item whose id is -1.
     */
    public List<Long> getIds() {
        List<Long> list = new ArrayList<Long>();
        synchronized(items) {
            for (LogoItem2 item : items) {
                if (item.id != -1) {
                    list.add(item.id);
                }
            }
            return list;
        }
    }

    /**
     * Replaces the in-memory list only when the file has bytes and they parse as a JSON object; a
     * missing, empty or malformed file leaves the current items untouched.
     */
    public void readFile(File file) {
        byte[] data = FileUtils.readBytes(file);
        if (data != null && data.length > 0) {
            JSONObject obj;
            try {
                obj = new JSONObject(new String(data));
                parseRoots(obj);
            } catch (JSONException e) {
                LogUtil.logException(e);
            }
        }
    }

    /**
     * Clearing need_update_new_url after the write means a later parseChildren no longer rewrites
     * the id 0 and 10 entries.
     */
    public void saveToFile(File file, boolean addDefault) {
        FileUtils.writeBytes(file, toJson(addDefault).toString().getBytes());

        ConfigWrapper.putBoolean("need_update_new_url", false);
        ConfigWrapper.commit();
    }

    public void saveRaw(File file) {
        saveToFile(file, false);
    }

    /**
     * The new pos is one past maxPos. For example, after saving five children maxPos is 5, so the
     * next item gets 6. Saved positions still come from list order in buildChildrenJson.
     */
    public void addItem(long id, String title, String url) {
        synchronized(items) {
            LogoItem2 item = new LogoItem2();
            item.pos = ++maxPos;
            item.id = id;
            item.title = title;
            item.url = url;
            items.add(item);
        }
    }

    /**
     * Compares through isSameUrl, so a variant without a scheme or with a trailing slash counts as
     * the same URL.
     */
    public boolean containsUrl(String url) {
        synchronized(items) {
            for (LogoItem2 item : items) {
                if (isSameUrl(item.url, url)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isSameUrl(String url1, String url2) {
        boolean result = false;
        if (url1 != null && !url1.startsWith("http")) {
            url1 = "http://" + url1;
        }
        if (url2 != null && !url2.startsWith("http")) {
            url2 = "http://" + url2;
        }

        if (!TextUtils.isEmpty(url1) && !TextUtils.isEmpty(url2)) {
            if (url1.endsWith("/")) {
                url1 = url1.substring(0, url1.length()-1);
                LogUtil.debug("isSameUrl", "url1" + url1);
            }

            if (url2.endsWith("/")) {
                url2 = url2.substring(0, url2.length()-1);
                LogUtil.debug("isSameUrl", "url2" + url2);
            }

            if (TextUtils.equals(url1, url2)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Defaults are added only when addDefault is set, so saveRaw can persist an empty list. maxPos
     * is read after buildLogoJson has run, so it reflects the count just written.
     */
    private JSONObject toJson(boolean addDefault) {
        if (isEmpty() && addDefault) {
            addDefaults();
        }

        JSONObject json = new JSONObject();
        JSONObject roots = new JSONObject();
        JSONObject logo = buildLogoJson();
        try {
            roots.put("logo", logo);
            json.put("maxPos", maxPos);
            json.put("roots", roots);
        } catch (JSONException e) {

        }

        LogUtil.info("LogoStorage", "json格式logo：" + json.toString());
        return json;
    }

    /**
     * Appends one item per default URL but leaves pos and maxPos alone, because buildChildrenJson
     * numbers the positions itself.
     */
    private void addDefaults() {
        synchronized(items) {
            for (int i = 0; i < urls.length; i++) {
                LogoItem2 item = new LogoItem2();
                item.id = ids[i];
                item.title = titles[i];
                item.url = urls[i];
                items.add(item);
            }
        }
    }

    private JSONObject buildLogoJson() {
        JSONObject logo = new JSONObject();
        try {
            logo.put("title", "logo");
            logo.put("children", buildChildrenJson());
            logo.put("pos", 0);
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
        return logo;
    }

    /**
     * Positions are renumbered from 1 in list order, ignoring item.pos, and img and md5 are
     * written only when they are non-empty. An empty list returns early, so maxPos keeps its old
     * value in that case.
     */
    private JSONArray buildChildrenJson() {
        JSONArray array = new JSONArray();
        synchronized(items) {
            if (items == null || items.size() <= 0) {
                return array;
            }

            int pos = 0;
            for (LogoItem2 item : items) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("title", item.title);
                    obj.put("id", item.id);
                    obj.put("pos", ++pos);
                    obj.put("url", item.url);

                    if (!TextUtils.isEmpty(item.img)) {
                        obj.put("img", item.img);
                    }

                    if (!TextUtils.isEmpty(item.md5)) {
                        obj.put("md5", item.md5);
                    }

                    array.put(obj);
                } catch (JSONException e) {
                    LogUtil.logException(e);
                }
            }

            maxPos = pos;

        }
        return array;
    }

    /**
     * The list is cleared first, so a file without roots, logo or children yields an empty list. A
     * type mismatch at one of those levels is logged and also leaves the list empty.
     */
    private void parseRoots(JSONObject data) {
        synchronized(items) {
            items.clear();
        }
        if (data != null && data.has("roots")) {
            try {
                JSONObject roots = data.getJSONObject("roots");
                if (roots.has("logo")) {
                    JSONObject logo = roots.getJSONObject("logo");
                    if (logo.has("children")) {
                        parseChildren(logo.getJSONArray("children"));
                    }
                }
            } catch (JSONException e) {
                LogUtil.logException(e);
            }
        }
    }

    /**
     * Builds one item per child object, and any field that is absent or null stays unset. While
     * need_update_new_url is still true (true is its default until saveToFile clears it), an item
     * with id 0 becomes default entry 1 and an item with id 10 becomes default entry 0. After all
     * children are read, the list is saved through LogoManager.
     */
    private void parseChildren(JSONArray children) {
        boolean isNeedUpdate = ConfigWrapper.getBoolean("need_update_new_url", true);
        if (children != null) {
            // A child that is not an object throws; it is logged and the loop moves on to the next
            // index.
            for (int i = 0; i < children.length(); i++) {
                try {
                    JSONObject child = children.getJSONObject(i);
                    LogoItem2 item = new LogoItem2();
                    if (null != child) {
                        if (!child.isNull("id")) {
                            item.id = child.getInt("id");
                        }

                        if (!child.isNull("title")) {
                            item.title = child.getString("title");
                        }

                        if (!child.isNull("url")) {
                            item.url = child.getString("url");
                            // 替换旧的百度链接
                            if (item.url.equals("http://m.baidu.com/?from=1019113b") || item.url.equals("http://m.baidu.com/?from=1012674q")) {
                                item.url = "http://m.baidu.com/?from=1019378b";
                            }
                        }
                        if (child.has("img")) {
                            item.img = child.getString("img");
                        }
                        if (child.has("md5")) {
                            item.md5 = child.getString("md5");
                        }
                        synchronized(items) {
                            // 需要更新时，id为0和10的旧项换成对应的默认项
                            if (isNeedUpdate && item.id == 0) {
                                item.id = ids[1];
                                item.title = titles[1];
                                item.url = urls[1];
                            } else if (isNeedUpdate && item.id == 10) {
                                item.id = ids[0];
                                item.title = titles[0];
                                item.url = urls[0];
                            }
                            items.add(item);
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.logException(e);
                }
            }
        }

        if (isNeedUpdate) {
            LogoManager.getInstance().saveConfig();
        }
    }

    /**
     * Assigns the list without locking, and the new list becomes the monitor for every later
     * synchronized block.
     */
    public void setItems(List<LogoItem2> items) {
        this.items = items;
    }
}
