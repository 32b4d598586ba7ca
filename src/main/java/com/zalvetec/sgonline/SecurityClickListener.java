/*
 * Passes clicks to SecurityActivity: onBackClick for kind 0, onChangePasswordClick for kind 1 and
 * onSetMpinClick for every other kind. Each handler receives the activity and the view.
 */
package com.zalvetec.sgonline;

import android.view.View;

public final class SecurityClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Held for the listener's whole life and passed as the first argument of each static handler.
     */
    public final SecurityActivity activity;

    public SecurityClickListener(SecurityActivity securityActivity, int kind) {
        this.kind = kind;
        this.activity = securityActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SecurityActivity.onBackClick(this.activity, view);
                return;
            case 1:
                SecurityActivity.onChangePasswordClick(this.activity, view);
                return;
            default:
                SecurityActivity.onSetMpinClick(this.activity, view);
                return;
        }
    }
}
