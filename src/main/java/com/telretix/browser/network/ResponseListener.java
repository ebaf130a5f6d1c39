package com.telretix.browser.network;

import com.android.volley.VolleyError;

/** The answer to a {@link RequestManager#request} GET, delivered on the main thread. */
public interface ResponseListener {

    void onSuccess(String response);

    void onError(VolleyError error);
}
