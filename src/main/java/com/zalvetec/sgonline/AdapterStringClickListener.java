/*
 * Forwards a click in the support chat adapter, with a stored string and the clicked view, to one
 * of two static handlers: kind 0 goes to onLinkTap and any other kind to onActionTap.
 */
package com.zalvetec.sgonline;

import android.view.View;

public final class AdapterStringClickListener implements View.OnClickListener {

    public final com.zalvetec.sgonline.SupportChatActivity.Adapter adapter;
    public final int kind;
    public final java.lang.String text;

    /**
     * The constructor takes text before kind, the reverse of the field order.
     */
    public AdapterStringClickListener(com.zalvetec.sgonline.SupportChatActivity.Adapter adapter, java.lang.String text, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.text = text;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0:
                com.zalvetec.sgonline.SupportChatActivity.Adapter.onLinkTap(adapter, text, v);
                break;
            default:
                com.zalvetec.sgonline.SupportChatActivity.Adapter.onActionTap(adapter, text, v);
                break;
        }
    }
}
