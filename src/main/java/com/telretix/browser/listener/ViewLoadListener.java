/*
 * Single callback handing over a View along with a url string.
 */
package com.telretix.browser.listener;

import android.view.View;

public interface ViewLoadListener {
    void onViewReady(String url, View view);
}
