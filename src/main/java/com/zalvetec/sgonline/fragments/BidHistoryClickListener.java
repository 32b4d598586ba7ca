/*
 * Forwards clicks from the bid-history filter controls to static BidHistoryFragment handlers, with
 * one listener instance per button. The code fixed at construction chooses between the filter
 * button, apply, cancel, the two date fields and clearing the dates.
 */
package com.zalvetec.sgonline.fragments;

import android.view.View;

public final class BidHistoryClickListener implements View.OnClickListener {
    // Selects which handler onClick() calls.
    public final int action;
    public final BidHistoryFragment fragment;

    /**
     * The fragment is stored as given and is handed unchanged to whichever handler the code
     * selects.
     */
    public BidHistoryClickListener(BidHistoryFragment bidHistoryFragment, int action) {
        this.action = action;
        this.fragment = bidHistoryFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                BidHistoryFragment.onFilterButtonClick(this.fragment, view);
                return;
            case 1:
                BidHistoryFragment.onApplyClick(this.fragment, view);
                return;
            case 2:
                BidHistoryFragment.onCancelClick(this.fragment, view);
                return;
            case 3:
                BidHistoryFragment.onDateFromClick(this.fragment, view);
                return;
            case 4:
                BidHistoryFragment.onDateToClick(this.fragment, view);
                return;
            // Codes outside 0 to 4 clear the dates.
            default:
                BidHistoryFragment.onDateClearClick(this.fragment, view);
                return;
        }
    }
}
