/*
 * A Volley request that hands the response body to its listener as raw bytes, with optional form
 * parameters.
 */
package com.telretix.browser.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * A request whose answer is the raw body.
 */
public class ByteArrayRequest extends Request<byte[]> {

    private final Map<String, String> params;
    private final Response.Listener<byte[]> listener;

    public ByteArrayRequest(int method, String url, Map<String, String> params,
                            Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    /**
     * Volley form-encodes these into the body for methods that carry one; null means no body.
     */
    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The bytes are passed through untouched, and the cache entry built from the response
        // headers lets Volley's cache follow the server's caching rules.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // Volley calls this on its delivery thread, which is the main thread by default.
        listener.onResponse(response);
    }
}
