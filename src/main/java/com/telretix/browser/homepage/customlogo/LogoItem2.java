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
    /** Description and timestamp of a server row (LogoJsonCache). */
    public String desc;
    public long timestamp;
    /**
     * Read by LogoItem: a tile with navId above 0 shows its own imageUrl, fetched with referer. No
     * stored or parsed tile sets them, so the home tiles take the icon-by-host path.
     */
    public long navId;
    public String imageUrl;
    public String referer;
    /** A history or bookmark row: its icon is the site's small favicon (RecommendItem). */
    public boolean useLocalIcon;
}
