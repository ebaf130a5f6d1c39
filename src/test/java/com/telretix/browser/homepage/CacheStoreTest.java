package com.telretix.browser.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.telretix.browser.JuziApp;
import com.telretix.browser.utils.CacheStore;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.resetSingletons();
    }

    @Test
    public void aFreshListIsReadBackAcrossRuns() throws Exception {
        JSONArray list = new JSONArray("[{\"id\":1,\"title\":\"新闻\"}]");
        CacheStore.get(JuziApp.getInstance()).put("ClassifyJSONArray", list, 3 * 24 * 3600);

        HomeTestSupport.resetSingletons();
        CacheStore store = CacheStore.getInstance(JuziApp.getInstance());
        assertNotNull(store.read("ClassifyJSONArray"));
        assertEquals(list.toString(), store.getAsJSONArray("ClassifyJSONArray").toString());
    }

    @Test
    public void aStaleOrMissingListIsNotThere() throws Exception {
        CacheStore store = CacheStore.get(JuziApp.getInstance());
        store.put("c42", new JSONArray("[1]"), 0);
        assertNull(store.get("c42"));
        assertNull(store.getAsJSONArray("c42"));
        assertNull(store.read("c43"));
    }
}
