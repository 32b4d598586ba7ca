/*
 * Supplies a raw Comparator over String[] rows whose ordering comes from one of three fragments.
 * Bid history and transactions compare by amount, while winners uses its own row comparison.
 */
package com.zalvetec.sgonline.fragments;

import androidx.fragment.app.Fragment;

import java.util.Comparator;

/**
 * Because it is raw, it compiles against any list, but compare casts both arguments to String[]
 * and throws ClassCastException for anything else.
 */
public final class RowComparator implements Comparator {
    // Selects which fragment's comparison is used.
    public final int action;
    public final Fragment fragment;

    public RowComparator(Fragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // The code is read on every comparison; being final, it cannot change partway through a
        // sort.
        switch (this.action) {
            case 0:
                return BidHistoryFragment.compareByAmount((BidHistoryFragment) this.fragment, (String[]) obj, (String[]) obj2);
            case 1:
                return TransactionsFragment.compareByAmount((TransactionsFragment) this.fragment, (String[]) obj, (String[]) obj2);
            default:
                return WinnersFragment.compareRows((WinnersFragment) this.fragment, (String[]) obj, (String[]) obj2);
        }
    }
}
