/*
 * Carries a chip's value string into TransactionsFragment's selectors: code 0 picks a sort chip,
 * and any other code picks a type chip.
 */
package com.zalvetec.sgonline.fragments;

import android.view.View;

public final class TransactionsItemClickListener implements View.OnClickListener {
    // Selects which handler onClick() calls.
    public final int action;
    public final TransactionsFragment fragment;
    public final String value;

    /**
     * Each chip needs its own instance, since value is fixed at construction.
     */
    public TransactionsItemClickListener(TransactionsFragment transactionsFragment, String value, int action) {
        this.action = action;
        this.fragment = transactionsFragment;
        this.value = value;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.fragment.selectSortChip(this.value, view);
                return;
            // Every non-zero code selects a type, not only 1.
            default:
                this.fragment.selectTypeChip(this.value, view);
                return;
        }
    }
}
