/*
 * Wraps nine AddMoneyFragment actions in one Runnable class, so each can be handed over wherever a
 * Runnable is expected. The int code chosen at construction picks which static fragment method
 * run() calls, and the stored fragment is passed to it.
 */
package com.zalvetec.sgonline.fragments;

public final class AddMoneyRunnable implements Runnable {
    // Selects which fragment action run() performs.
    public final int action;
    public final AddMoneyFragment fragment;

    /**
     * The action code is not validated here; it is read only when run() executes.
     */
    public AddMoneyRunnable(AddMoneyFragment addMoneyFragment, int action) {
        this.action = action;
        this.fragment = addMoneyFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                AddMoneyFragment.showGpayPayToast(this.fragment);
                return;
            case 1:
                AddMoneyFragment.showGpayMissingToast(this.fragment);
                return;
            case 2:
                AddMoneyFragment.showGpayMissingToastShare(this.fragment);
                return;
            case 3:
                AddMoneyFragment.showDefaultFailure(this.fragment);
                return;
            case 4:
                AddMoneyFragment.showPayPaytmToast(this.fragment);
                return;
            case 5:
                AddMoneyFragment.showGpayMissingToastPaytm(this.fragment);
                return;
            case 6:
                AddMoneyFragment.loadDepositTermsNow(this.fragment);
                return;
            case 7:
                AddMoneyFragment.resetBalanceScale(this.fragment);
                return;
            // Any code other than 0 to 7, including negative ones, lands here and hides the
            // pending strip view, so an out-of-range code still runs an action instead of
            // throwing.
            default:
                AddMoneyFragment.hidePendingStripView(this.fragment);
                return;
        }
    }
}
