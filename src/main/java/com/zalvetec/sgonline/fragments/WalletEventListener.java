/*
 * Adapts a WalletBus listener to either AddMoneyFragment for code 0 or TransactionsFragment for
 * any other code, casting the stored fragment and forwarding each event unchanged.
 */
package com.zalvetec.sgonline.fragments;

import androidx.fragment.app.Fragment;

import com.zalvetec.sgonline.WalletBus;

public final class WalletEventListener implements WalletBus.Listener {
    // Selects which fragment receives the event.
    public final int action;
    public final Fragment fragment;

    /**
     * The fragment is cast on each event, so a mismatch with the code surfaces on the first wallet
     * event rather than at construction.
     */
    public WalletEventListener(Fragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override // com.zalvetec.sgonline.WalletBus.Listener
    public final void onWalletEvent(WalletBus.Event event) {
        switch (this.action) {
            case 0:
                AddMoneyFragment.handleWalletEvent((AddMoneyFragment) this.fragment, event);
                return;
            default:
                TransactionsFragment.onWalletEvent((TransactionsFragment) this.fragment, event);
                return;
        }
    }
}
