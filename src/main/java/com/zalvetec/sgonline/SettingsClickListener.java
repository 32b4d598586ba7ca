package com.zalvetec.sgonline;

import android.view.View;

/** Click listener forwarding to a {@link NotificationSettingsActivity} action chosen by kind. */
public final class SettingsClickListener implements View.OnClickListener {
    /**
     * Any value other than 0 or 1 falls through to system settings.
     */
    public final int kind; // 0 = back, 1 = security, otherwise system settings
    public final NotificationSettingsActivity activity;

    public SettingsClickListener(NotificationSettingsActivity a, int kind) {
        this.kind = kind;
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: NotificationSettingsActivity.onBackClicked(activity, v); break;
            case 1: NotificationSettingsActivity.onSecurityClicked(activity, v); break;
            default: NotificationSettingsActivity.onSystemSettingsClicked(activity, v); break;
        }
    }
}
