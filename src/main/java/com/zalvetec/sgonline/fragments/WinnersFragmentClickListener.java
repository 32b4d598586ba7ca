/*
 * Forwards clicks from the winners filter controls to static WinnersFragment handlers: filter
 * button, apply, cancel, the from and to dates, and date clearing for any other code.
 */
package com.zalvetec.sgonline.fragments;

import android.view.View;

public final class WinnersFragmentClickListener implements View.OnClickListener {
    // Selects which handler onClick() calls.
    public final int action;
    public final WinnersFragment fragment;

    /**
     * The fragment and code are fixed per instance, so each button gets its own listener.
     */
    public WinnersFragmentClickListener(WinnersFragment winnersFragment, int action) {
        this.action = action;
        this.fragment = winnersFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                WinnersFragment.onFilterButtonClick(this.fragment, view);
                return;
            case 1:
                WinnersFragment.onApplyClick(this.fragment, view);
                return;
            case 2:
                WinnersFragment.onCancelClick(this.fragment, view);
                return;
            case 3:
                WinnersFragment.onDateFromClick(this.fragment, view);
                return;
            case 4:
                WinnersFragment.onDateToClick(this.fragment, view);
                return;
            // Codes outside 0 to 4 clear the dates.
            default:
                WinnersFragment.onDateClearClick(this.fragment, view);
                return;
        }
    }
}
