/*
 * Routes a click to DrawerActivity.onEnoticeButtonClick for kind 0 and to onWalletPillClick for
 * every other kind.
 */
package com.zalvetec.sgonline;

import android.view.View;

public final class DrawerNavClickListener implements View.OnClickListener {
    public final int kind;
    public final DrawerActivity activity;

    public DrawerNavClickListener(DrawerActivity drawerActivity, int kind) {
        this.kind = kind;
        this.activity = drawerActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.onEnoticeButtonClick(view);
                return;
            default:
                this.activity.onWalletPillClick(view);
                return;
        }
    }
}
