package com.telretix.browser.history;

import static org.junit.Assert.assertEquals;

import com.telretix.browser.homepage.customlogo.LogoItem2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {

    private HistoryManager history;

    @Before
    public void freshStore() throws Exception {
        Field instance = HistoryManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        history = HistoryManager.getInstance();
    }

    @Test
    public void aVisitIsKeptOncePerUrlWithItsLastTitle() throws Exception {
        long id = history.addHistory("http://a.example/", "A");
        assertEquals(id, history.addHistory("http://a.example/", ""));
        assertEquals("A", history.getTitleByUrl("http://a.example/"));
        Thread.sleep(5);
        history.addHistory("http://b.example/", "B");
        Thread.sleep(5);
        history.addHistory("http://a.example/", "A2");

        List<LogoItem2> items = history.queryHistoryToLogoInfo(100, true);
        assertEquals(2, items.size());
        assertEquals("A2", items.get(0).title);
        assertEquals("http://b.example/", items.get(1).url);
        assertEquals(1, history.queryHistoryToLogoInfo(1, true).size());
    }

    @Test
    public void anUnknownOrDeletedPageShowsItsUrl() {
        assertEquals("http://x.example/", history.getTitleByUrl("http://x.example/"));
        long id = history.addHistory("http://x.example/", "X");
        history.deleteHistory(id);
        assertEquals("http://x.example/", history.getTitleByUrl("http://x.example/"));
        assertEquals(0, history.queryHistoryToLogoInfo(100, true).size());
    }
}
