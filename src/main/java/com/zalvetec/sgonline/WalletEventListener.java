/*
 * Receives WalletBus events for an activity: kind 0 forwards each event to
 * DrawerActivity.onWalletEvent and any other kind to PassbookActivity.onWalletChanged, casting the
 * stored target to match.
 */
package com.zalvetec.sgonline;

public final class WalletEventListener implements WalletBus.Listener {

    public final int kind;
    public final androidx.appcompat.app.AppCompatActivity target;

    public WalletEventListener(androidx.appcompat.app.AppCompatActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onWalletEvent(WalletBus.Event event) {
        switch (kind) {
            case 0:
                com.zalvetec.sgonline.DrawerActivity.onWalletEvent((com.zalvetec.sgonline.DrawerActivity) target, event);
                break;
            default:
                com.zalvetec.sgonline.PassbookActivity.onWalletChanged((com.zalvetec.sgonline.PassbookActivity) target, event);
                break;
        }
    }
}
