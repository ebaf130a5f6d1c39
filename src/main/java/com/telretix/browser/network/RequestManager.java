package com.telretix.browser.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/** A text GET on the app's Volley queue (com.telretix.browser.request.RequestManager). */
public class RequestManager {

    public static void request(String url, String tag, final ResponseListener listener) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        // not kept in Volley's cache: the callers keep what they need (the engine list with its version)
        request.setShouldCache(false);
        com.telretix.browser.request.RequestManager.addRequest(request, tag);
    }
}
