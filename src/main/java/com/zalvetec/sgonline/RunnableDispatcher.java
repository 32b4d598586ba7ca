/*
 * Runnable that performs one of ten actions on a stored target object. kind picks the action, and
 * the target is cast to the type that action needs only when run is called.
 */
package com.zalvetec.sgonline;

public final class RunnableDispatcher implements Runnable {
    public final int kind;
    /**
     * A target of the wrong type for its kind constructs without error but throws
     * ClassCastException on run.
     */
    public final Object target;

    public RunnableDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // UpdateActivity.VersionCallback uses kind 4 for its sheet-dismiss action, and WalletBus
        // posts kind 9 to deliver events on the main thread. Any value above 8 or below 0 also
        // reaches WalletBus.dispatchEvent.
        switch (this.kind) {
            case 0:
                ConfPasswordActivity.ChangePasswordCallback.runPending((ConfPasswordActivity.ChangePasswordCallback) this.target);
                return;
            case 1:
                Login.MpinResetCallback.afterMpinReset((Login.MpinResetCallback) this.target);
                return;
            case 2:
                Mpin.Sheet.notifyPinEntered((Mpin.Sheet) this.target);
                return;
            case 3:
                SplashActivity.ConfigListener.runTokenRequest((SplashActivity.ConfigListener) this.target);
                return;
            case 4:
                UpdateActivity.VersionCallback.runFinishIfNeeded((UpdateActivity.VersionCallback) this.target);
                return;
            case 5:
                ChartActivity.refreshScrollButtons((ChartActivity) this.target);
                return;
            case 6:
                ((ConfettiView) this.target).start();
                return;
            case 7:
                Login.forgotMpin((Login) this.target);
                return;
            case 8:
                ((SupportFab) this.target).load();
                return;
            default:
                WalletBus.dispatchEvent((WalletBus.Event) this.target);
                return;
        }
    }
}
