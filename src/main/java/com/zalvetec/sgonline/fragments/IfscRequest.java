package com.zalvetec.sgonline.fragments;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley string request for the IFSC lookup. The progress dialog is dismissed when the queue asks
 * for the request parameters, and the parameter map is always empty.
 */
class IfscRequest extends u0.g {
    final IfscVerifyClickListener listener;
    public IfscRequest(IfscVerifyClickListener listener, int i, String str, t0.o_2 resultListener, t0.n errorListener) {
        super(i, str, resultListener, errorListener);
        this.listener = listener;
    }

    @Override
    public Map<String, String> getParams() {

        this.listener.fragment.progress.dismiss();
        return new HashMap<>();
    }
}
