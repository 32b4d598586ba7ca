package com.zalvetec.sgonline.fragments;

import com.zalvetec.sgonline.CheckinCard;
import com.zalvetec.sgonline.api.response.CheckinStatus;

/**
 * One object serves as two t0 callbacks and a CheckinCard listener; target must match whichever
 * path is invoked.
 */
public final class CheckinListener implements t0.o_2, t0.n, CheckinCard.Listener {
    public final Object target;

    public CheckinListener(Object obj) {
        this.target = obj;
    }

    /**
     * Error path of the IFSC lookup; target must be a BankFragment$3 here.
     */
    public void a(t0.r_2 error) {
        BankFragment$3.onIfscVolleyError((BankFragment$3) this.target, error);
    }

    public void b(String str) {
        BankFragment$3.onIfscResponse((BankFragment$3) this.target, str);
    }

    @Override // com.zalvetec.sgonline.CheckinCard.Listener
    public void onClaimed(CheckinStatus checkinStatus) {
        GamesFragment.onCheckinStatus((GamesFragment) this.target, checkinStatus);
    }
}
