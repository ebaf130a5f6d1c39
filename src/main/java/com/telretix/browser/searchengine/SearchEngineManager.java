/*
 * Loads the list of search engines, keeps it in memory and turns the user's chosen engine into
 * search URLs. The list comes from JSON saved in ConfigManager or, failing that, a bundled asset.
 * init loads it and then asks the server for a newer version, which replaces the in-memory list,
 * the saved JSON and version, and may move the saved engine index. The saved index is a position
 * in the sorted list, so both the load path and the update path sort before it is used.
 */
package com.telretix.browser.searchengine;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.telretix.browser.JuziApp;
import com.telretix.browser.history.UrlUtils;
import com.telretix.browser.network.RequestManager;
import com.telretix.browser.network.ResponseListener;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.searchengine.bean.SearchEngineList;
import com.telretix.browser.searchengine.bean.SearchEngineVo;
import com.telretix.browser.utils.JsonUtil;
import com.telretix.browser.utils.LogUtil;
import com.vc.skinlib.utils.CollectionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

public class SearchEngineManager {
    private static SearchEngineManager instance;

    private SearchEngineManager() {}

    public static SearchEngineManager getInstance() {
        if (instance == null) {
             synchronized (SearchEngineManager.class) {
                 if (instance == null)
                     instance = new SearchEngineManager();
             }
        }
        return instance;
    }

    public void init() {
        LogUtil.log("SearchEnginMansger", "init()");

        // If the local load throws, the server fetch is skipped; either failure is only printed.
        try {
            getSearchEngineList(); //确保加载本地到内存
            fetchServerSearchEngineList();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List<SearchEngineVo> getSearchEngineList() throws IOException{
        LogUtil.log("SearchEnginMansger", "getSearchEngineList()");
        // Parsed once; after that the cached list, possibly replaced by a server update, is
        // returned without rereading.
        if (searchEngineList == null) {
            LogUtil.log("SearchEnginMansger", "getSearchEngineList()-mDataList == null");
            SearchEngineList result = JsonUtil.fromJson(getSearchEngineListJson(), SearchEngineList.class);
            searchEngineList = result.getDataList();
            Collections.sort(searchEngineList); // the stored index counts in sorted order
        }
        return searchEngineList;
    }

    private String getSearchEngineListJson() throws IOException{
        LogUtil.log("SearchEnginMansger", "getSearchEngineListJson()");
        // Once set, the string is not reread; a server update assigns it directly below.
        if (searchEngineListJson == null) {
            LogUtil.log("SearchEnginMansger", "getSearchEngineListJson()-mSearchEngineListJson==null");
            searchEngineListJson = ConfigManager.getInstance().getSearchEngineList();
            if (TextUtils.isEmpty(searchEngineListJson)) {
                LogUtil.log("SearchEnginMansger", "getSearchEngineListJson()-getSearchEngineList()==null");
                try (InputStream is = JuziApp.getAppContext().getAssets().open("default_search_engine.txt")) {
                    // Reads the whole asset with one read sized by available() and decodes it with
                    // the platform default charset.
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    searchEngineListJson = new String(buffer);
                }
            }
        }
        return searchEngineListJson;
    }

    private void fetchServerSearchEngineList(){
        LogUtil.log("SearchEnginMansger", "getServerSearchEngineListJson()");

        String url = "https://server.example/activity/api/searchEngine";
        RequestManager.request(url, "qqq", new ResponseListener() {
            @Override
            public void onSuccess(String json) {
                LogUtil.log("SearchEnginMansger", "getServerSearchEngineListJson()-requestSuccess-json==" + json);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        SearchEngineList result = JsonUtil.fromJson(json, SearchEngineList.class);

                        // A code of "1" rejects the response; otherwise it needs a non-empty
                        // version and list and is applied only when the version differs from the
                        // saved one. For example, saved "3" and server "3" change nothing, while
                        // server "4" updates.
                        if (result != null && !TextUtils.equals("1", result.getCode())) {
                            String serverSearchEngineVersion = result.getVersion();
                            List<SearchEngineVo>  searchEngineVos = result.getDataList();
                            if (!TextUtils.isEmpty(serverSearchEngineVersion) && !CollectionUtils.isEmpty(searchEngineVos)) {
                                //当前保存version为空或者不为空但是版本不同, 更新搜索引擎数据。
                                String localSearchEngineVersion = ConfigManager.getInstance().getSearchEngineVersion();
                                if (TextUtils.isEmpty(localSearchEngineVersion) || !TextUtils.equals(localSearchEngineVersion, serverSearchEngineVersion)) {
                                    LogUtil.log("SearchEnginMansger", "getServerSearchEngineListJson()-需要更新搜索引擎数据");
                                    // The cache becomes the server's list object, and
                                    // updateSearchEngines sorts that same object in place, so the
                                    // cache ends up sorted as getSearchEngineList would leave it.
                                    searchEngineList = searchEngineVos;//赋值

                                    updateSearchEngines(searchEngineVos);

                                    searchEngineListJson = json;

                                    //保存版本和数据到本地
                                    ConfigManager.getInstance().setSearchEngineVersion(serverSearchEngineVersion);
                                    ConfigManager.getInstance().setSearchEngineList(json);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An exception after some assignments keeps those changes in memory, while
                        // the saved version stays old, so the next successful fetch applies the
                        // data again.
                        LogUtil.log("SearchEnginMansger", "getServerSearchEngineListJson()-更新搜索引擎数据 catch异常");
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(VolleyError error) {
                // Clearing the saved version makes the next successful response count as new and
                // be applied.
                LogUtil.log("SearchEnginMansger", "getServerSearchEngineListJson()-requestError-VolleyError==" + error.getMessage());

                //请求失败后清空本地保存的版本
                ConfigManager.getInstance().setSearchEngineVersion(null);

            }
        });

    }

    private void updateSearchEngines(List<SearchEngineVo> searchEngineVos) {
        LogUtil.log("SearchEnginMansger", "updateSearchEngine()");
        //排序
        Collections.sort(searchEngineVos);
        // The saved index is mapped to a flag through getEngineFlag's fixed table, not through the
        // list; out-of-range indexes map to "baidu".
        String localSearchEngineFlag = getEngineFlag(ConfigManager.getInstance().getSearchEngine());
        String serverSearchEngineFlag = localSearchEngineFlag;
        //查找服务器默认搜索引擎
        int serverSearchEngine = 0;
        // There is no break, so if several entries are marked default the last one wins. With none
        // marked, the flag stays the local one and the index stays 0.
        for (int i = 0; i < searchEngineVos.size(); i++) {
            SearchEngineVo searchEngineVo = searchEngineVos.get(i);
            if (TextUtils.equals("1", searchEngineVo.getIsDefault())) {
                serverSearchEngineFlag = searchEngineVo.getEngineFlag();
                serverSearchEngine = i;
            }
        }

        LogUtil.log("SearchEnginMansger", "updateSearchEngine()-localSearchEngineFlag==" + localSearchEngineFlag);
        LogUtil.log("SearchEnginMansger", "updateSearchEngine()-serverSearchEngineFlag==" + serverSearchEngineFlag);

        // Example: saved index 2 gives "sougou". If the server default is "google" at sorted
        // position 4, the flags differ and the loop below finds "sougou", say at position 1, so 1
        // is applied. If "sougou" is absent, position 4 is kept. A server default of "haosou", or
        // one equal to the local flag, has its position applied directly.
        if (TextUtils.equals(localSearchEngineFlag, serverSearchEngineFlag) ||
                TextUtils.equals("haosou", serverSearchEngineFlag)) {
            ConfigManager.getInstance().applySearchEngine(serverSearchEngine);
        } else {
            // Last match wins, as in the loop above.
            for (int i = 0; i < searchEngineVos.size(); i++) {
                //判断新的当前默认搜索引擎顺序号
                if (TextUtils.equals(localSearchEngineFlag, searchEngineVos.get(i).getEngineFlag())) {
                    serverSearchEngine = i;
                }
            }

            ConfigManager.getInstance().applySearchEngine(serverSearchEngine);
        }

    }


    /**
     * 获取全局默认的搜索引擎
     */
    public String getSearchEngineUrl() throws IOException {
        // The saved index is used directly as a position in the sorted list, so it has to be
        // within its size.
        int searchEngine = ConfigManager.getInstance().getSearchEngine();
        SearchEngineVo searchEngineVo = getSearchEngineList().get(searchEngine);
        String searchUrl = searchEngineVo.getUrl();
        String keyWord = searchEngineVo.getEngineKeyWord();
        // Null only when both are empty; if just one is empty, the other is still concatenated.
        if (TextUtils.isEmpty(searchUrl) && TextUtils.isEmpty(keyWord)) {
            return null;
        }
        String searchEngineValue = "";
        // Example: a url ending in "?" with keyword "q" gives url + "q=", otherwise url + "&q=",
        // so the result ends where the encoded query is appended.
        if(searchUrl.endsWith("?")){
            searchEngineValue = searchUrl+keyWord+"=";
        }else{
            searchEngineValue = searchUrl+"&"+keyWord+"=";
        }
        LogUtil.log("SearchEnginMansger", "getSearchEngine()-searchEngine==" + searchEngineValue);
        return searchEngineValue;
    }

    /**
     * 根据url获取搜索引擎Keyword。
     */
    public String getEngineKeyWordByUrl(String url) throws IOException{
        // Returns the keyword parameter's value from the first engine whose url matches, or null
        // when none matches or the map has no such key.
        List<SearchEngineVo> searchEngineList = getSearchEngineList();
        for (SearchEngineVo searchEngineVo : searchEngineList) {
            String searchUrl = searchEngineVo.getUrl();
            if (UrlUtils.matches(searchUrl, url)) {
                return UrlUtils.parseParams(url).get(searchEngineVo.getEngineKeyWord());
            }
        }

        return null;
    }

    public String buildSearchUrl(String input) throws IOException {
        String encodedInput = input;
        try {
            // Example: "a b" encodes to "a+b"; if the encoding throws, the raw input is used
            // unchanged.
            encodedInput = URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.logException(e);
        }
        return String.format("%s%s", getSearchEngineUrl(), encodedInput);
    }

    private String getEngineFlag(int searchEngine) {
        String searchEngineFlag;
        // Fixed table independent of the loaded list; unknown indexes fall back to "baidu", like
        // index 0.
        switch (searchEngine) {
            case 0:
                searchEngineFlag = "baidu";
                break;
            case 1:
                searchEngineFlag = "haosou";
                break;
            case 2:
                searchEngineFlag = "sougou";
                break;
            case 3:
                searchEngineFlag = "shenma";
                break;
            case 4:
                searchEngineFlag = "google";
                break;
            case 5:
                searchEngineFlag = "bing";
                break;
            default:
                searchEngineFlag = "baidu";
        }
        return searchEngineFlag;
    }

    /**
     * 根据搜索引擎列表中的url和keyword来判断是否为跳转地址
     */
    public boolean isSearchEngineRedirect(String url) throws IOException {
        boolean isSearchEngineConvert = false;
        List<SearchEngineVo> searchEngineList = getSearchEngineList();
        // An engine counts if the url matches its redirect url, or matches its search url and
        // contains its keyword anywhere in the text; the first such engine ends the loop.
        for (SearchEngineVo searchEngineVo : searchEngineList) {
            isSearchEngineConvert = UrlUtils.matches(searchEngineVo.getRedirectUrl(), url);
            if (isSearchEngineConvert) {
                return true;
            }

            if(UrlUtils.matches(searchEngineVo.getUrl(), url)){
                if (url.contains(searchEngineVo.getEngineKeyWord())) {

                    return true;
                }
            }

        }
        // Reached only when no engine matched, so this is false.
        return isSearchEngineConvert;
    }

    /**
     * 判断是否是搜索url
     */
    public boolean isSearchUrl(String url) throws IOException {
        if(TextUtils.isEmpty(url)) {
            return false;
        }
        // Substring test against the chosen engine's prefix, which ends with the keyword and "=".
        return url.contains(getSearchEngineUrl());
    }

    /**
     * Raw JSON of the current list, set by the config or asset load and by a server update.
     */
    private String searchEngineListJson;
    /**
     * Sorted cache filled lazily by getSearchEngineList or replaced by a server update.
     */
    private List<SearchEngineVo> searchEngineList = null;

}
