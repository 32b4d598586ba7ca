/*
 * Binds one chat message to a view in the support chat adapter and forwards the adapter, the
 * message and the clicked view to one of four static handlers. Kind 0 rates the message down, kind
 * 1 rates it up, kind 2 handles a tap on a failed bubble, and any other kind handles a tap on the
 * failed ticks.
 */
package com.zalvetec.sgonline;

import android.view.View;

public final class ChatMessageClickListener implements View.OnClickListener {

    public final com.zalvetec.sgonline.SupportChatActivity.Adapter adapter;
    public final int kind;
    public final com.zalvetec.sgonline.api.response.ChatMessage message;

    public ChatMessageClickListener(com.zalvetec.sgonline.SupportChatActivity.Adapter adapter, com.zalvetec.sgonline.api.response.ChatMessage message, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0:
                com.zalvetec.sgonline.SupportChatActivity.Adapter.onRateDownTap(adapter, message, v);
                break;
            case 1:
                com.zalvetec.sgonline.SupportChatActivity.Adapter.onRateUpTap(adapter, message, v);
                break;
            case 2:
                com.zalvetec.sgonline.SupportChatActivity.Adapter.onFailedBubbleTap(adapter, message, v);
                break;
            // Every kind other than 0, 1 or 2 lands here, including negative values.
            default:
                com.zalvetec.sgonline.SupportChatActivity.Adapter.onFailedTicksTap(adapter, message, v);
                break;
        }
    }
}
