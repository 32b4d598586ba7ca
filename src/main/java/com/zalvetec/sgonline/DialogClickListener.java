/*
 * Maps a click to one of four dismiss handlers, with kind choosing the handler. Each handler
 * receives the same AlertDialog and the clicked view.
 */
package com.zalvetec.sgonline;

import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final androidx.appcompat.app.AlertDialog dialog;

    public DialogClickListener(androidx.appcompat.app.AlertDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kind 0 and any kind outside 0 to 3 both reach SetGamePointBackCallback.dismissPopup.
        // Kind 1 goes to DrawerActivity, 2 to Login and 3 to PlayGamesActivity.
        switch (this.kind) {
            case 0:
                SetGamePointBackCallback.dismissPopup(this.dialog, view);
                return;
            case 1:
                DrawerActivity.onNoticeDismissClick(this.dialog, view);
                return;
            case 2:
                Login.dismissDialog(this.dialog, view);
                return;
            case 3:
                PlayGamesActivity.dismissDialog(this.dialog, view);
                return;
            default:
                SetGamePointBackCallback.dismissPopup(this.dialog, view);
                return;
        }
    }
}
