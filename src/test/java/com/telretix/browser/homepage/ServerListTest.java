/*
 * Fetches site lists from StandInServer through the app's Volley queue and hands each reply to
 * LogoJsonCache, checking the parsed fields, the cache a parse fills, and that a reply is refused
 * when its cv differs from the one the caller passes. The server starts once for the class, and
 * the singletons are reset before each test.
 */
package com.telretix.browser.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.toolbox.JsonObjectRequest;
import com.telretix.browser.Waits;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.homepage.customlogo.Category;
import com.telretix.browser.homepage.customlogo.LogoItem2;
import com.telretix.browser.homepage.customlogo.LogoJsonCache;
import com.telretix.browser.request.RequestManager;
import com.telretix.browser.stub.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The logo lists as the add-site screen asks the stand-in server for them. */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.resetSingletons();
    }

    /**
     * Only the success listener stores the reply and the error listener is null, so only a
     * successful answer ends the wait.
     */
    private static String get(String url) {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        RequestManager.addRequest(new JsonObjectRequest(url, null, reply::set, null), "test");
        Waits.until(url, () -> reply.get() != null);
        return reply.get().toString();
    }

    @Test
    public void recommendedSitesAreParsedAndCached() {
        String json = get(AppConfig.defaultApiUrl + "func.php?type=webrecommend&mp=android&cv=123");

        // The second argument is the cv sent in the request; the parser accepts the reply only
        // when it carries the same value.
        List<LogoItem2> sites = LogoJsonCache.parseRecommendList(json, "123");
        assertEquals(4, sites.size());
        assertEquals(2001, sites.get(0).id);
        assertEquals("http://xw.qq.com/", sites.get(0).url);
        assertEquals("事实派", sites.get(0).desc);
        assertEquals("http://api.example/img/site-2001.png", sites.get(0).img);
        // The cache is filled after parsing returns, so the test waits instead of reading it at
        // once.
        Waits.until("cached", () -> LogoJsonCache.loadCachedRecommendList() != null);
        assertEquals(4, LogoJsonCache.loadCachedRecommendList().size());
        // a reply to another request is not taken
        assertNull(LogoJsonCache.parseRecommendList(json, "124"));
    }

    @Test
    public void categoriesAndACategorysSitesComeFromTheServer() {
        String json = get(AppConfig.defaultApiUrl + "func.php?type=sort&mp=android&cv=7");
        List<Category> categories = LogoJsonCache.parseClassifyList(json, "7");
        assertEquals(4, categories.size());
        assertEquals("视频", categories.get(1).title);
        assertEquals("影视直播", categories.get(1).describe);
        assertEquals("http://api.example/img/cat-2.png", categories.get(1).iconUrl);

        String sites = get(AppConfig.defaultApiUrl + "func.php?type=data&mp=android&cv=8&id=2");
        List<LogoItem2> videoSites = LogoJsonCache.parseCategoryItems(sites, "8", 2);
        assertEquals(2, videoSites.size());
        assertEquals("优酷", videoSites.get(1).title);
        // Sites of category 2 are expected in the cache under the key c2.
        Waits.until("cached", () -> LogoJsonCache.loadCachedCategoryItems("c2") != null);
        assertNotNull(LogoJsonCache.loadCachedCategoryItems("c2"));

        String none = get(AppConfig.defaultApiUrl + "func.php?type=data&mp=android&cv=9&id=99");
        // Category 99 has no sites, yet the reply still echoes cv 9, so this null comes from the
        // empty list and not from a cv mismatch.
        assertNull(LogoJsonCache.parseCategoryItems(none, "9", 99));
        assertTrue(none.contains("\"cv\":\"9\""));
    }
}
