/*
 * Volley string request used by IfscVerifyClickListener for the IFSC lookup; it keeps the listener
 * so it can reach the fragment's loading dialog.
 */
package com.zalvetec.sgonline.fragments;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class IfscRequest extends StringRequest {
    final IfscVerifyClickListener listener;
    public IfscRequest(IfscVerifyClickListener listener, int method, String url, Response.Listener<String> resultListener, Response.ErrorListener errorListener) {
        super(method, url, resultListener, errorListener);
        this.listener = listener;
    }

    /**
     * Volley asks for the parameters while building the request; this dismisses the loading dialog
     * and returns an empty map, so no form body is encoded.
     */
    @Override
    public Map<String, String> getParams() {

        this.listener.fragment.progress.dismiss();
        return new HashMap<>();
    }
}
