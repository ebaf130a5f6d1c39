package com.telretix.browser;

import com.android.volley.RequestQueue;
import com.telretix.browser.download.DownloadManager;
import com.telretix.browser.request.RequestManager;
import com.telretix.browser.utils.AppStateUtil;
import com.telretix.browser.utils.ConfigWrapper;

import java.lang.reflect.Field;

/**
 * The app as each test starts it (robolectric.properties): the statics that would outlive the
 * process of one start are made new, as a new process has them.
 */
public class TestJuziApp extends JuziApp {

    @Override
    public void onCreate() {
        try {
            Field queue = RequestManager.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            RequestQueue last = (RequestQueue) queue.get(null);
            if (last != null) {
                last.stop();
            }
            set(queue, null);
            set(DownloadManager.class.getDeclaredField("instance"), null);
            set(ConfigWrapper.class.getDeclaredField("editor"), null);
            // no click before the test's first one
            set(AppStateUtil.class.getDeclaredField("lastClick"), -10000L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void set(Field field, Object value) throws IllegalAccessException {
        field.setAccessible(true);
        field.set(null, value);
    }
}
