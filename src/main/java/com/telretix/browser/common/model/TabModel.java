package com.telretix.browser.common.model;

/**
 * A tab's own settings: its text size (ConfigManager's FONT_SIZE scale, -1, 0 or 1) and how it loads
 * pages (0, the normal load, is the only mode).
 */
public class TabModel {

    private int fontSize;
    private int loadMode;

    public TabModel(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getLoadMode() {
        return loadMode;
    }
}
