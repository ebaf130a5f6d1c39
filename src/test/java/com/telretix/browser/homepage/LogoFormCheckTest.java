package com.telretix.browser.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telretix.browser.utils.InputValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks of the add-site and rename-site forms, in the order the forms run them. */
@RunWith(RobolectricTestRunner.class)
public class LogoFormCheckTest {

    /** The toast the add form would show, or "ok". */
    private static String addForm(String title, String url) {
        title = InputValidator.formatTitle(title.trim());
        url = url.trim();
        if (title.isEmpty() && !InputValidator.isFirstCharSpecial(title) && !InputValidator.hasTwoSpecialChinese(title)) {
            return "all_spec_char";
        } else if (InputValidator.hasIllegalChar(url) || !InputValidator.isUrlFormat(url)
                || InputValidator.hasIllegalPrefix(url) || InputValidator.hasIllegalSuffix(url)
                || !InputValidator.isLegalUrl(url)) {
            return "illegal";
        }
        return "ok";
    }

    @Test
    public void titlesLoseSymbolsAndATitleOfOnlySymbolsIsRefused() {
        assertEquals("百度 一下", InputValidator.formatTitle("百度☆ 一下😀"));
        assertEquals("ab", InputValidator.removeSpecialChars("a/b"));
        assertEquals("all_spec_char", addForm("★☆♥", "www.baidu.com"));
        assertEquals("ok", addForm("百度", "www.baidu.com"));
        assertTrue(InputValidator.isFirstCharSpecial("（新）"));
        assertTrue(InputValidator.hasTwoSpecialChinese("新闻，。"));
        assertFalse(InputValidator.passesExtraTitleCheck("新闻，"));
    }

    @Test
    public void urlsMustBeWebAddressesOfRealHosts() {
        assertEquals("ok", addForm("a", "http://m.sohu.com/news?id=1#top"));
        assertEquals("ok", addForm("a", "https://192.168.1.1:8080/"));
        assertEquals("ok", addForm("a", "localhost:8080"));
        assertEquals("ok", addForm("a", "中文.公司"));
        assertEquals("illegal", addForm("a", "www.baidu .com"));
        assertEquals("illegal", addForm("a", "abc"));
        assertEquals("illegal", addForm("a", "javascript:alert(1)"));
        assertEquals("illegal", addForm("a", "ftp://files.example.com/"));
        assertEquals("illegal", addForm("a", "http://dl.example.com/app.APK?v=2"));
        assertEquals("illegal", addForm("a", "http://-bad.example.com/"));
        assertEquals("illegal", addForm("a", "http://1.2.3.999/"));
        assertEquals("illegal", addForm("a", "http://example.123/"));
        assertEquals("illegal", addForm("a", "example.com:70000"));
        // the rename form runs the same checks under its own names
        assertTrue(InputValidator.isForbiddenUrl("file://sdcard/a.html"));
        assertTrue(InputValidator.isUnsupportedUrl("http://a.com/x.exe"));
        assertTrue(InputValidator.containsIllegalChar("http://a.com/<x>"));
        assertTrue(InputValidator.isWellFormedUrl("a.com") && InputValidator.isAllowedUrl("a.com"));
    }
}
