/*
 * Forwards clicks from the transactions filter controls to TransactionsFragment instance methods.
 * Code 0 toggles the filter panel, 1 applies, 2 cancels, 3 and 4 open the from and to dates, and
 * any other code clears the dates.
 */
package com.zalvetec.sgonline.fragments;

import android.view.View;

public final class TransactionsFragmentClickListener implements View.OnClickListener {
    // Selects which handler onClick() calls.
    public final int action;
    public final TransactionsFragment fragment;

    /**
     * A separate instance is created per control, each with its own fixed code.
     */
    public TransactionsFragmentClickListener(TransactionsFragment transactionsFragment, int action) {
        this.action = action;
        this.fragment = transactionsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.fragment.toggleFilterPanel(view);
                return;
            case 1:
                this.fragment.onApplyClick(view);
                return;
            case 2:
                this.fragment.onCancelClick(view);
                return;
            case 3:
                this.fragment.onDateFromClick(view);
                return;
            case 4:
                this.fragment.onDateToClick(view);
                return;
            // Negative codes and codes above 4 clear both dates.
            default:
                this.fragment.onClearDatesClick(view);
                return;
        }
    }
}
