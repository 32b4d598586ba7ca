/*
 * When a button on a bottom sheet is clicked, closes the sheet and then runs a follow-up action,
 * delegating both steps to GameStatusSheet. The clicked view is not passed on; only the stored
 * dialog and action are used.
 */
package com.zalvetec.sgonline;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class GameSheetClickListener implements View.OnClickListener {

    public final Runnable action;
    public final BottomSheetDialog dialog;
    public final int kind;

    /**
     * Parameters arrive as dialog, action, kind, which differs from the field order.
     */
    public GameSheetClickListener(BottomSheetDialog dialog, Runnable action, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public final void onClick(android.view.View v) {
        // Kinds 0 and 1 close a game sheet, kinds 2 and above a slot sheet; either then runs the
        // action if there is one.
        switch (kind) {
            // Kinds 0 and 1 share a body, as do 2 and the default, so the kind only chooses
            // between the two GameStatusSheet calls.
            case 0:
                com.zalvetec.sgonline.GameStatusSheet.dismissThenRun(dialog, action);
                break;
            case 1:
                com.zalvetec.sgonline.GameStatusSheet.dismissThenRun(dialog, action);
                break;
            case 2:
                com.zalvetec.sgonline.GameStatusSheet.dismissThenRunSlot(dialog, action);
                break;
            // Negative kinds also take this slot path.
            default:
                com.zalvetec.sgonline.GameStatusSheet.dismissThenRunSlot(dialog, action);
                break;
        }
    }
}
