/*
 * Wraps five unrelated deferred actions in one Runnable, whose Object target is cast according to
 * the action code when run() executes.
 */
package com.zalvetec.sgonline.fragments;

import android.widget.Button;

public final class FragmentRunnable implements Runnable {
    // Selects which handler run() calls.
    public final int action;
    public final Object target;

    /**
     * Argument order is action first, then target, unlike the fragment-specific listeners that
     * take the fragment first.
     */
    public FragmentRunnable(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                ((AddMoneyFragment.WebAppInterface) this.target).saveImageFromPage();
                return;
            case 1:
                ((AddMoneyFragment.WebAppInterfacep) this.target).saveImageFromPagePaytm();
                return;
            case 2:
                OtpTextWatcher.clickButton((Button) this.target);
                return;
            // Code 3 simply delegates to another Runnable held as the target.
            case 3:
                ((Runnable) this.target).run();
                return;
            // Any code other than 0 to 3 refreshes the games fragment's chat config, so target
            // must then be a GamesFragment.
            default:
                GamesFragment.refreshChatConfig((GamesFragment) this.target);
                return;
        }
    }
}
