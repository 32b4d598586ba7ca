package com.zalvetec.sgonline.fragments;

import android.widget.Button;

/**
 * Deferred task whose target type depends on the action code; a mismatched pair fails with
 * ClassCastException when run.
 */
public final class FragmentRunnable implements Runnable {
    // Selects which handler run() calls.
    public final int action;
    public final Object target;

    public FragmentRunnable(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any code other than 0 to 3 is treated as a GamesFragment chat config refresh.
        switch (this.action) {
            case 0:
                AddMoneyFragment.WebAppInterface.saveImageFromPage((AddMoneyFragment.WebAppInterface) this.target);
                return;
            case 1:
                AddMoneyFragment.WebAppInterfacep.saveImageFromPagePaytm((AddMoneyFragment.WebAppInterfacep) this.target);
                return;
            case 2:
                BankFragment$8.clickButton((Button) this.target);
                return;
            case 3:
                WithdrawMoneyFragment$6.openTransactions((WithdrawMoneyFragment$6) this.target);
                return;
            default:
                GamesFragment.refreshChatConfig((GamesFragment) this.target);
                return;
        }
    }
}
