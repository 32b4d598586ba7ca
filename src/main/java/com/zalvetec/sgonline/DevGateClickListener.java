/*
 * Sends a click to DevGateActivity.onSettingsClick when kind is 0 and to onExitClick for any other
 * kind, passing the activity and the clicked view.
 */
package com.zalvetec.sgonline;

import android.view.View;

public final class DevGateClickListener implements View.OnClickListener {
    public final int kind;
    public final DevGateActivity activity;

    /**
     * kind is final, so a given listener always runs the same handler.
     */
    public DevGateClickListener(DevGateActivity devGateActivity, int kind) {
        this.kind = kind;
        this.activity = devGateActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                DevGateActivity.onSettingsClick(this.activity, view);
                return;
            default:
                DevGateActivity.onExitClick(this.activity, view);
                return;
        }
    }
}
