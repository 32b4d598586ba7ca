/*
 * Forwards a click to one of three static ChartActivity handlers, passing the activity given at
 * construction and the clicked view.
 */
package com.zalvetec.sgonline;

import android.view.View;

public final class ChartClickListener2 implements View.OnClickListener {
    public final int kind;
    public final ChartActivity activity;

    public ChartClickListener2(ChartActivity chartActivity, int kind) {
        this.kind = kind;
        this.activity = chartActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kind 0 runs scrollToTopClick and 1 runs scrollToBottomClick. Every other value, negative
        // ones included, runs onBackButtonClick.
        switch (this.kind) {
            case 0:
                ChartActivity.scrollToTopClick(this.activity, view);
                return;
            case 1:
                ChartActivity.scrollToBottomClick(this.activity, view);
                return;
            default:
                ChartActivity.onBackButtonClick(this.activity, view);
                return;
        }
    }
}
