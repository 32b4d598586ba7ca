/*
 * Lets one listener class serve the quick-amount, copy-UPI and save-QR buttons by storing a kind
 * and a string at construction, then passing both, with the fragment and clicked view, to a static
 * AddMoneyFragment handler.
 */
package com.zalvetec.sgonline.fragments;

import android.view.View;

// Click listener that forwards to the AddMoneyFragment handler selected by kind, with the captured text.
public final class AddMoneyClickListener implements View.OnClickListener {
    public final int kind;
    public final AddMoneyFragment fragment;
    public final String text;

    public AddMoneyClickListener(AddMoneyFragment fragment, String text, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: AddMoneyFragment.fillQuickAmount(fragment, text, v); break;
            case 1: AddMoneyFragment.copyUpiClick(fragment, text, v); break;
            // Every kind other than 0 and 1 saves the QR.
            default: AddMoneyFragment.saveQrClick(fragment, text, v); break;
        }
    }
}
