/*
 * Routes a click to BankFragment's cancel handler for code 0, or to its save handler for every
 * other code, passing the stored fragment and the clicked view.
 */
package com.zalvetec.sgonline.fragments;

import android.view.View;

public final class BankFragmentClickListener implements View.OnClickListener {
    // Selects which handler onClick() calls.
    public final int action;
    public final BankFragment fragment;

    public BankFragmentClickListener(BankFragment bankFragment, int action) {
        this.action = action;
        this.fragment = bankFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                BankFragment.onCancelClick(this.fragment, view);
                return;
            // Every non-zero code saves, not only 1.
            default:
                BankFragment.onSaveClick(this.fragment, view);
                return;
        }
    }
}
