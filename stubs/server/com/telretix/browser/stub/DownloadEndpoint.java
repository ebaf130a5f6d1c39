package com.telretix.browser.stub;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Files to download: /files/&lt;n&gt;.bin, any host, is n bytes, byte i being 'a' + i % 26
 * (see {@link #content}). The whole file each time: a Range request gets it all again.
 */
public class DownloadEndpoint implements StandInServer.Endpoint {

    private static final Pattern FILE = Pattern.compile("/files/(\\d+)\\.bin");

    @Override
    public String answer(String method, String path, Map<String, String> query, String body) {
        Matcher m = FILE.matcher(path);
        return m.matches() ? content(Integer.parseInt(m.group(1))) : null;
    }

    /** The n bytes of /files/&lt;n&gt;.bin, as ASCII text. */
    public static String content(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append((char) ('a' + i % 26));
        }
        return sb.toString();
    }
}
