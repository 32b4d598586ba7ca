/*
 * Maps a numeric kind, fixed at construction, to one AddMoneyFragment click handler, so a single
 * listener class can serve several payment buttons; onClick passes the clicked view straight
 * through to that handler.
 */
package com.zalvetec.sgonline.fragments;

import android.view.View;

// Click listener that forwards to the AddMoneyFragment handler selected by kind.
public final class AddMoneyActionListener implements View.OnClickListener {
    public final int kind;
    public final AddMoneyFragment fragment;

    public AddMoneyActionListener(AddMoneyFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: fragment.payGpayClick(v); break;
            case 1: fragment.payPhonePeClick(v); break;
            case 2: fragment.paytmPayClick(v); break;
            case 3: fragment.addApiMoneyClick(v); break;
            case 4: fragment.addGpayIntentClick(v); break;
            case 5: fragment.addPaytmIntentClick(v); break;
            case 6: fragment.addCashClick(v); break;
            case 7: fragment.addPhonePeIntentClick(v); break;
            // Any kind outside 0 to 7, including negative values, opens the payment sheet.
            default: fragment.showPaymentSheetClick(v); break;
        }
    }
}
