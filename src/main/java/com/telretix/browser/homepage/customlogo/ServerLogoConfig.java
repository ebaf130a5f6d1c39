/*
 * Holds the replace_all string and the list of parsed logo entries.
 */
package com.telretix.browser.homepage.customlogo;

import java.util.List;

public class ServerLogoConfig {

    public String replaceAll;

    public List<LogoEntry> logos;
}
