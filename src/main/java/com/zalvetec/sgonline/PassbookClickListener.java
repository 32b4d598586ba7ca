/*
 * Routes a click to one of PassbookActivity's static handlers chosen by the fixed kind, so one
 * listener class serves the back button, three preset range buttons and the custom-range button.
 */
package com.zalvetec.sgonline;

import android.view.View;

/** Click listener forwarding to a {@link PassbookActivity} action chosen by kind. */
public final class PassbookClickListener implements View.OnClickListener {
    public final int kind; // 0 = back, 1..3 range buttons, otherwise custom range
    public final PassbookActivity activity;

    public PassbookClickListener(PassbookActivity a, int kind) {
        this.kind = kind;
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        // Any kind outside 0 to 3, negative ones included, falls through to the custom-range
        // handler.
        switch (kind) {
            case 0: PassbookActivity.onBackClicked(activity, v); break;
            case 1: PassbookActivity.onRange7Clicked(activity, v); break;
            case 2: PassbookActivity.onRange30Clicked(activity, v); break;
            case 3: PassbookActivity.onRange90Clicked(activity, v); break;
            default: PassbookActivity.onCustomRangeClicked(activity, v); break;
        }
    }
}
