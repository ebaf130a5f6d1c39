/*
 * Adds a priority to a Volley JSON request. The default is NORMAL, and setPriority changes the
 * value the queue reads when it orders waiting requests.
 */
package com.telretix.browser.request;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A JSON request whose priority can be set.
 */
public class JsonPostRequest extends JsonObjectRequest {

    /**
     * Volley's request queue takes HIGH and IMMEDIATE requests before NORMAL ones and LOW ones
     * after them.
     */
    private Priority priority = Priority.NORMAL;

    public JsonPostRequest(int method, String url, JSONObject body,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // When the body is null, no JSON body is sent.
        super(method, url, body, listener, errorListener);
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }
}
