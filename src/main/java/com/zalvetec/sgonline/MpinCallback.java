/*
 * Receives MPIN done and cancelled events and forwards each one to SecurityActivity. On the cancel
 * path state holds a flag array; on the done path it holds the activity.
 */
package com.zalvetec.sgonline;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class MpinCallback implements Mpin.Done, Mpin.Cancelled {
    /**
     * Each path casts state to a different type. An instance whose state does not match the path
     * actually called throws ClassCastException.
     */
    public final Object state;
    public final View toggle;

    public MpinCallback(View view, Object state) {
        this.state = state;
        this.toggle = view;
    }

    @Override // com.zalvetec.sgonline.Mpin.Cancelled
    public void cancelled() {
        SecurityActivity.resetMpinSwitch((boolean[]) this.state, (SwitchCompat) this.toggle);
    }

    @Override // com.zalvetec.sgonline.Mpin.Done
    public void ok() {
        SecurityActivity.onMpinOnClick((SecurityActivity) this.state, this.toggle);
    }
}
