package com.zalvetec.sgonline;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Bottom sheet button listener; every kind passes the same dialog and action to a GameStatusSheet
 * helper.
 */
public final class GameSheetClickListener implements View.OnClickListener {

    public final Runnable action;
    public final BottomSheetDialog dialog;
    public final int kind;

    public GameSheetClickListener(BottomSheetDialog dialog, Runnable action, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public final void onClick(android.view.View v) {
        // Which of the four dismiss-then-run variants runs depends only on kind; values above 2
        // all take the last one.
        switch (kind) {
            case 0:
                com.zalvetec.sgonline.GameStatusSheet.dismissThenRun(dialog, action, v);
                break;
            case 1:
                com.zalvetec.sgonline.GameStatusSheet.dismissThenRunSafe(dialog, action, v);
                break;
            case 2:
                com.zalvetec.sgonline.GameStatusSheet.dismissThenRunSlot(dialog, action, v);
                break;
            default:
                com.zalvetec.sgonline.GameStatusSheet.dismissThenRunSafeSlot(dialog, action, v);
                break;
        }
    }
}
