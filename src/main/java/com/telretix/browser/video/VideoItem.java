package com.telretix.browser.video;

/**
 * A video to play.
 */
public class VideoItem {
    public String url;
}
