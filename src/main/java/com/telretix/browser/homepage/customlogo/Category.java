package com.telretix.browser.homepage.customlogo;

/**
 * One logo category from the server (func.php?type=sort), shown by ClassifyItem.
 */
public class Category {
    public long id;
    public String title;
    public String describe;
    public String iconUrl;
    public long timestamp;
}
