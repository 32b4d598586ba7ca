/*
 * Sends a click and a stored string to a static handler: kind 0 toggles audio in the support chat
 * adapter, and any other kind sets the app locale through NotificationSettingsActivity. The two
 * handlers take the view and the string in opposite order.
 */
package com.zalvetec.sgonline;

import android.view.View;

public final class StringClickListener implements View.OnClickListener {

    public final int kind;
    public final java.lang.String text;

    public StringClickListener(java.lang.String text, int kind) {
        this.kind = kind;
        this.text = text;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0:
                com.zalvetec.sgonline.SupportChatActivity.Adapter.onAudioToggle(v, text);
                break;
            default:
                com.zalvetec.sgonline.NotificationSettingsActivity.setAppLocale(text, v);
                break;
        }
    }
}
