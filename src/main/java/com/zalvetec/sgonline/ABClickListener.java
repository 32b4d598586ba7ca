/*
 * Routes a view click to one of three ABActivity handlers. The kind fixed at construction decides
 * which handler runs.
 */
package com.zalvetec.sgonline;

import android.view.View;

public final class ABClickListener implements View.OnClickListener {
    public final int kind;
    public final ABActivity activity;

    public ABClickListener(ABActivity aBActivity, int kind) {
        this.kind = kind;
        this.activity = aBActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kind 0 goes to homeClick and 1 to whatsAppClick. Any other value, such as 2 or -1, falls
        // to segmentClick.
        switch (this.kind) {
            case 0:
                this.activity.homeClick(view);
                return;
            case 1:
                this.activity.whatsAppClick(view);
                return;
            default:
                this.activity.segmentClick(view);
                return;
        }
    }
}
