/*
 * One click-listener class serves four buttons on MarketChartsActivity; kind, fixed at
 * construction, picks which of the activity's handlers runs.
 */
package com.zalvetec.sgonline;

import android.view.View;

public final class MarketChartsClickListener implements View.OnClickListener {
    public final int kind;
    public final MarketChartsActivity activity;

    public MarketChartsClickListener(MarketChartsActivity marketChartsActivity, int kind) {
        this.kind = kind;
        this.activity = marketChartsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // 0 calls lambda$showKabadiChart$13, 1 calls $11, 2 calls $10, and any other kind falls
        // through to $12; each handler gets the clicked view.
        switch (this.kind) {
            case 0:
                this.activity.lambda$showKabadiChart$13(view);
                return;
            case 1:
                this.activity.lambda$showKabadiChart$11(view);
                return;
            case 2:
                this.activity.lambda$showKabadiChart$10(view);
                return;
            default:
                this.activity.lambda$showKabadiChart$12(view);
                return;
        }
    }
}
