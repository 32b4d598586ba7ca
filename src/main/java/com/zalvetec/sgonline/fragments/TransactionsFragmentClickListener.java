package com.zalvetec.sgonline.fragments;

import android.view.View;

/**
 * Filter panel and date range buttons of TransactionsFragment, chosen by the action code.
 */
public final class TransactionsFragmentClickListener implements View.OnClickListener {
    // Selects which handler onClick() calls.
    public final int action;
    public final TransactionsFragment fragment;

    public TransactionsFragmentClickListener(TransactionsFragment transactionsFragment, int i) {
        this.action = i;
        this.fragment = transactionsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Codes 0 to 4 are named buttons; any other value clears both dates.
        switch (this.action) {
            case 0:
                TransactionsFragment.toggleFilterPanel(this.fragment, view);
                return;
            case 1:
                TransactionsFragment.onApplyClick(this.fragment, view);
                return;
            case 2:
                TransactionsFragment.onCancelClick(this.fragment, view);
                return;
            case 3:
                TransactionsFragment.onDateFromClick(this.fragment, view);
                return;
            case 4:
                TransactionsFragment.onDateToClick(this.fragment, view);
                return;
            default:
                TransactionsFragment.onClearDatesClick(this.fragment, view);
                return;
        }
    }
}
