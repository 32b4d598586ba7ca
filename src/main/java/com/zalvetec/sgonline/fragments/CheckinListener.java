package com.zalvetec.sgonline.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvetec.sgonline.CheckinCard;
import com.zalvetec.sgonline.api.response.CheckinStatus;

/**
 * One object serves as two Volley callbacks and a CheckinCard listener; target must match whichever
 * path is invoked.
 */
public final class CheckinListener implements Response.ErrorListener, Response.Listener<String>, CheckinCard.Listener {
    public final Object target;

    public CheckinListener(Object target) {
        this.target = target;
    }

    /**
     * Error path of the IFSC lookup; target must be an IfscVerifyClickListener here.
     */
    public void onErrorResponse(VolleyError error) {
        IfscVerifyClickListener.onIfscVolleyError((IfscVerifyClickListener) this.target, error);
    }

    public void onResponse(String str) {
        IfscVerifyClickListener.onIfscResponse((IfscVerifyClickListener) this.target, str);
    }

    @Override // com.zalvetec.sgonline.CheckinCard.Listener
    public void onClaimed(CheckinStatus checkinStatus) {
        ((GamesFragment) this.target).onCheckinStatus(checkinStatus);
    }
}
