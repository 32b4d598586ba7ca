/*
 * Reacts to a dialog closing: kind 0 stops a ConfettiView target, and any other kind passes the
 * dismissed dialog to ResultDialog.onDialogShown with a ResultDialog target.
 */
package com.zalvetec.sgonline;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final int kind;
    public final java.lang.Object target;

    public DialogDismissListener(int kind, java.lang.Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(android.content.DialogInterface dialog) {
        switch (kind) {
            case 0:
                ((com.zalvetec.sgonline.ConfettiView) target).stop();
                break;
            default:
                // This runs on dismissal, so the dialog passed here is the one being closed.
                com.zalvetec.sgonline.ResultDialog.onDialogShown((com.zalvetec.sgonline.ResultDialog) target, dialog);
                break;
        }
    }
}
