/*
 * Holds the app-wide Volley RequestQueue and offers helpers that tag a request and add it to that
 * queue. The queue is created lazily from the application context on first use, so no Activity is
 * kept alive by it. Every add helper goes through addRequest, so each queued request carries a
 * tag.
 */
package com.telretix.browser.request;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telretix.browser.JuziApp;

/**
 * The app's one Volley queue.
 */
public class RequestManager {

    private static RequestQueue requestQueue;

    /**
     * Because the method is synchronized, two first calls racing on different threads still create
     * only one queue.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(JuziApp.getAppContext());
        }
        return requestQueue;
    }

    public static void addRequest(Request<?> request, Object tag) {
        // The tag lets callers drop these requests later with the queue's cancelAll(tag).
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    /**
     * This method is an alias of addRequest, with the same effect.
     */
    public static void add(Request<?> request, Object tag) {
        addRequest(request, tag);
    }

    public static void addToRequestQueue(Request<?> request, String tag) {
        addRequest(request, tag);
    }

    /** A GET whose answer goes to listener, which may be null. */
    public static void sendGetRequest(String url, Response.Listener<String> listener) {
        // The URL itself serves as the tag, and no error listener is passed.
        addRequest(new StringRequest(Request.Method.GET, url, listener, null), url);
    }
}
