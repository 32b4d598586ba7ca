/*
 * Forwards clicks on wallet actions to DrawerActivity, passing the stored BottomSheetDialog along
 * with the clicked view.
 */
package com.zalvetec.sgonline;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DrawerActionClickListener implements View.OnClickListener {
    public final int kind;
    public final DrawerActivity activity;
    /**
     * The same sheet is passed to whichever handler runs, and it stays fixed for the listener's
     * whole life.
     */
    public final BottomSheetDialog dialog;

    public DrawerActionClickListener(DrawerActivity drawerActivity, BottomSheetDialog bottomSheetDialog, int kind) {
        this.kind = kind;
        this.activity = drawerActivity;
        this.dialog = bottomSheetDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kind 0 runs the add handler, 1 withdraw and 2 transactions. Kind 3 and every other value
        // fall to onWalletBankClick.
        switch (this.kind) {
            case 0:
                this.activity.onWalletAddClick(this.dialog, view);
                return;
            case 1:
                this.activity.onWalletWithdrawClick(this.dialog, view);
                return;
            case 2:
                this.activity.onWalletTransactionClick(this.dialog, view);
                return;
            default:
                this.activity.onWalletBankClick(this.dialog, view);
                return;
        }
    }
}
