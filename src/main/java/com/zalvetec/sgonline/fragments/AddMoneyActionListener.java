package com.zalvetec.sgonline.fragments;

import android.view.View;

// Click listener that forwards to the AddMoneyFragment handler selected by kind.
public final class AddMoneyActionListener implements View.OnClickListener {
    /**
     * The kind values 0 to 7 select a payment action; any other value opens the payment sheet.
     */
    public final int kind;
    public final AddMoneyFragment fragment;

    public AddMoneyActionListener(AddMoneyFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: AddMoneyFragment.payGpayClick(fragment, v); break;
            case 1: AddMoneyFragment.payPhonePeClick(fragment, v); break;
            case 2: AddMoneyFragment.paytmPayClick(fragment, v); break;
            case 3: AddMoneyFragment.addApiMoneyClick(fragment, v); break;
            case 4: AddMoneyFragment.addGpayIntentClick(fragment, v); break;
            case 5: AddMoneyFragment.addPaytmIntentClick(fragment, v); break;
            case 6: AddMoneyFragment.addCashClick(fragment, v); break;
            case 7: AddMoneyFragment.addPhonePeIntentClick(fragment, v); break;
            default: AddMoneyFragment.showPaymentSheetClick(fragment, v); break;
        }
    }
}
