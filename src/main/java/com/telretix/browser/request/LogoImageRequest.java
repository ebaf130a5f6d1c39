package com.telretix.browser.request;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * An image request that names the page it comes from: some sites serve their pictures only with a
 * Referer.
 */
public class LogoImageRequest extends ImageRequest {

    private final String referer;

    public LogoImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                            Bitmap.Config decodeConfig, Response.ErrorListener errorListener, String referer) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
        this.referer = referer;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
        headers.put("Referer", referer);
        return headers;
    }
}
