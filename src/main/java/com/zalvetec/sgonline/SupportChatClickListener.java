/*
 * Dispatches taps on the support chat screen's controls to static SupportChatActivity handlers
 * chosen by kind, passing the activity and the tapped view. One class serves the reply bar, send,
 * escalate, image and voice buttons, the composer, the call panel controls and the menu.
 */
package com.zalvetec.sgonline;

import android.view.View;

public final class SupportChatClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so each control needs its own instance created with the matching
     * number.
     */
    public final int kind;
    public final SupportChatActivity activity;

    public SupportChatClickListener(SupportChatActivity supportChatActivity, int kind) {
        this.kind = kind;
        this.activity = supportChatActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0 to 5 cover the reply, send, escalate, image, voice and composer taps. Kinds 6 to
        // 11 cover the call controls and panel, and 12 is menu back. Kind 13 or any unlisted
        // value, negatives included, goes to onCloseTap.
        switch (this.kind) {
            case 0:
                SupportChatActivity.onClearReplyTap(this.activity, view);
                return;
            case 1:
                SupportChatActivity.onSendTap(this.activity, view);
                return;
            case 2:
                SupportChatActivity.onEscalateTap(this.activity, view);
                return;
            case 3:
                SupportChatActivity.onPickImageTap(this.activity, view);
                return;
            case 4:
                SupportChatActivity.onVoiceTap(this.activity, view);
                return;
            case 5:
                SupportChatActivity.onComposerTap(this.activity, view);
                return;
            case 6:
                SupportChatActivity.onStartCallTap(this.activity, view);
                return;
            case 7:
                SupportChatActivity.onAnswerTap(this.activity, view);
                return;
            case 8:
                SupportChatActivity.onMuteTap(this.activity, view);
                return;
            case 9:
                SupportChatActivity.onSpeakerTap(this.activity, view);
                return;
            case 10:
                SupportChatActivity.onHangUpTap(this.activity, view);
                return;
            case 11:
                SupportChatActivity.onCallPanelTap(this.activity, view);
                return;
            case 12:
                SupportChatActivity.onMenuBackTap(this.activity, view);
                return;
            default:
                SupportChatActivity.onCloseTap(this.activity, view);
                return;
        }
    }
}
