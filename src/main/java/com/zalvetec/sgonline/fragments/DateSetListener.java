/*
 * Hands a date picked in a DatePickerDialog to one of three fragments' static onDatePicked
 * methods. The stored flag, the picker and its year, month and day arguments are all forwarded
 * unchanged.
 */
package com.zalvetec.sgonline.fragments;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    // Selects which fragment receives the picked date.
    public final int action;
    public final Fragment fragment;
    public final boolean flag;

    /**
     * flag is passed through untouched; its meaning is decided by the receiving onDatePicked.
     */
    public DateSetListener(Fragment fragment, boolean flag, int action) {
        this.action = action;
        this.fragment = fragment;
        this.flag = flag;
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public final void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
        // The fragment is cast to the type that matches the code, so code 0 paired with a
        // TransactionsFragment throws ClassCastException when a date is set.
        switch (this.action) {
            case 0:
                BidHistoryFragment.onDatePicked((BidHistoryFragment) this.fragment, this.flag, datePicker, i, i2, i3);
                return;
            case 1:
                TransactionsFragment.onDatePicked((TransactionsFragment) this.fragment, this.flag, datePicker, i, i2, i3);
                return;
            default:
                WinnersFragment.onDatePicked((WinnersFragment) this.fragment, this.flag, datePicker, i, i2, i3);
                return;
        }
    }
}
