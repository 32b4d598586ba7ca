/*
 * Single click listener that dispatches on kind: 0, 1 and 2 call the cancel, primary and install
 * handlers of an UpdateSheet target, and any other kind passes the target, cast to
 * MaterialDatePicker, and the view to MaterialDatePicker.g.
 */
package com.zalvetec.sgonline.update;

import android.view.View;

import com.google.android.material.datepicker.MaterialDatePicker;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        int i = kind;
        if (i == 0) {
            ((UpdateSheet) target).onCancelClick(view);
        } else if (i == 1) {
            ((UpdateSheet) target).onPrimaryClick(view);
        } else if (i == 2) {
            ((UpdateSheet) target).onInstallClick(view);
        } else {
            MaterialDatePicker.g((MaterialDatePicker) target, view);
        }
    }
}
