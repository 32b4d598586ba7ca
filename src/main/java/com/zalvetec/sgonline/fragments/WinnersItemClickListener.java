/*
 * Binds a chip's value string to a click and passes both to WinnersFragment's static chip
 * handlers. Code 0 is type, 1 is game, and anything else is sort.
 */
package com.zalvetec.sgonline.fragments;

import android.view.View;

public final class WinnersItemClickListener implements View.OnClickListener {
    // Selects which handler onClick() calls.
    public final int action;
    public final WinnersFragment fragment;
    public final String value;

    /**
     * value stays with the instance, so each chip needs a listener carrying its own string.
     */
    public WinnersItemClickListener(WinnersFragment winnersFragment, String value, int action) {
        this.action = action;
        this.fragment = winnersFragment;
        this.value = value;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                WinnersFragment.onTypeChipClick(this.fragment, this.value, view);
                return;
            case 1:
                WinnersFragment.onGameChipClick(this.fragment, this.value, view);
                return;
            // Negative codes and codes above 1 reach the sort handler.
            default:
                WinnersFragment.onSortChipClick(this.fragment, this.value, view);
                return;
        }
    }
}
