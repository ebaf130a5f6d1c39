/*
 * Verify and save take a url and host, and init takes a Context. Verify returns a boxed Boolean,
 * which the type lets be null.
 */
package com.telretix.browser.listener;

import android.content.Context;

public interface CredentialHandler {
    Boolean verifyCredentials(String url, String host);

    void save(Context context, String url, String host);

    void init(Context context);

    void release();

    void clear();
}
