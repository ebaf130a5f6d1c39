package com.telretix.browser.homepage.customlogo;

/**
 * One tile of the home page's logo grid.
 */
public class LogoItem2 {
    public long id;
    public int pos;
    public String title;
    public String url;
    public String img;
    public String md5;
    public boolean useLocalIcon;
}
