package com.telretix.browser.utils;

import android.text.TextUtils;

/**
 * A card the server turns on: the activity banner (image and link), the hot-news card (its news
 * list, background, title and "more" page) or the float view (image and link).
 */
public class BannerData {

    private final boolean enabled;
    private final String imgUrl;
    private final String link;
    private final String newsUrl;
    private final String backgroundUrl;
    private final String title;
    private final String moreUrl;

    public BannerData(boolean enabled, String imgUrl, String link, String newsUrl, String backgroundUrl,
                      String title, String moreUrl) {
        this.enabled = enabled;
        this.imgUrl = imgUrl;
        this.link = link;
        this.newsUrl = newsUrl;
        this.backgroundUrl = backgroundUrl;
        this.title = title;
        this.moreUrl = moreUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Whether there is something to show: a news list or a picture. */
    public boolean hasData() {
        return !TextUtils.isEmpty(newsUrl) || !TextUtils.isEmpty(imgUrl);
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImageUrl() {
        return getImgUrl();
    }

    public String getLink() {
        return link;
    }

    public String getLinkUrl() {
        return getLink();
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getMoreUrl() {
        return moreUrl;
    }
}
