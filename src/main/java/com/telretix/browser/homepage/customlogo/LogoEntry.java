/*
 * Plain holder for one logo entry that ServerLogoParser fills from JSON.
 */
package com.telretix.browser.homepage.customlogo;

public class LogoEntry {

    public int replaceLevel;

    public int oldId;

    public int newId;
    public String title;
    public String url;
    public String img;
    public String md5;
}
