/*
 * Nulls, by reflection, LogoManager's singleton and directory-path fields, the CacheStore instance
 * and LogoJsonCache's cache. The next access then builds them anew, and LogoManagerTest also calls
 * this mid-test to reload saved tiles from disk.
 */
package com.telretix.browser.homepage;

import com.telretix.browser.homepage.customlogo.LogoManager;
import com.telretix.browser.utils.CacheStore;

import java.lang.reflect.Field;

/** The home page's singletons outlive a test's app: each test starts them anew. */
class HomeTestSupport {

    static void resetSingletons() throws Exception {
        set(LogoManager.class, "instance", null);
        set(LogoManager.class, "logoDirPath", null);
        set(LogoManager.class, "drawDirPath", null);
        set(CacheStore.class, "instance", null);
        set(Class.forName("com.telretix.browser.homepage.customlogo.LogoJsonCache"), "cache", null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The fields are static, so the target object is null.
        field.set(null, value);
    }
}
