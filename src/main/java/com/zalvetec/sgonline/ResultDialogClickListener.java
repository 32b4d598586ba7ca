/*
 * Relays a button click to ResultDialog: kind 0 goes to onSecondaryClicked and any other kind to
 * onButtonClicked. Both receive the dialog, the stored Runnable and the view.
 */
package com.zalvetec.sgonline;

import android.view.View;

public final class ResultDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final ResultDialog dialog;
    /**
     * The action is only handed through to the handler; this class never runs it itself.
     */
    public final Runnable action;

    public ResultDialogClickListener(ResultDialog resultDialog, Runnable runnable, int kind) {
        this.kind = kind;
        this.dialog = resultDialog;
        this.action = runnable;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ResultDialog.onSecondaryClicked(this.dialog, this.action, view);
                return;
            default:
                ResultDialog.onButtonClicked(this.dialog, this.action, view);
                return;
        }
    }
}
