/*
 * Turns a click into one of four dialog-related actions. target is typed Object because each code
 * expects a different kind: a Dialog array for code 0, a Dialog for 1, an AlertDialog for 2 and a
 * WithdrawMoneyFragment for any other code.
 */
package com.zalvetec.sgonline.fragments;

import android.app.Dialog;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    // Selects which handler onClick() calls.
    public final int action;
    public final Object target;

    public DialogClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A target that does not match its code fails with ClassCastException only when the view
        // is clicked, not at construction.
        switch (this.action) {
            case 0:
                AddMoneyFragment.dismissSheetClick((Dialog[]) this.target, view);
                return;
            case 1:
                BankFragment.dismissDialog((Dialog) this.target, view);
                return;
            case 2:
                WithdrawMoneyFragment.onNoticeAcceptClick((androidx.appcompat.app.AlertDialog) this.target, view);
                return;
            default:
                WithdrawMoneyFragment.onRequestClick((WithdrawMoneyFragment) this.target, view);
                return;
        }
    }
}
