/*
 * Binds a chip's value string to a click, so the fragment's type, game or sort selector gets both
 * that value and the clicked view. Code 0 selects type, 1 selects game, and anything else selects
 * sort.
 */
package com.zalvetec.sgonline.fragments;

import android.view.View;

public final class BidHistoryItemClickListener implements View.OnClickListener {
    // Selects which handler onClick() calls.
    public final int action;
    public final BidHistoryFragment fragment;
    public final String value;

    /**
     * value is kept for the listener's whole lifetime, so each chip needs its own instance
     * carrying its own string.
     */
    public BidHistoryItemClickListener(BidHistoryFragment bidHistoryFragment, String value, int action) {
        this.action = action;
        this.fragment = bidHistoryFragment;
        this.value = value;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.fragment.selectTypeChip(this.value, view);
                return;
            case 1:
                this.fragment.selectGameChip(this.value, view);
                return;
            default:
                this.fragment.selectSortChip(this.value, view);
                return;
        }
    }
}
