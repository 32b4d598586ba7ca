/*
 * Runnable that runs one of seven SupportChatActivity steps on the stored activity. Examples
 * include reacting to adapter changes, reloading after a push, starting voice recording and
 * handling a send timeout.
 */
package com.zalvetec.sgonline;

public final class SupportChatTask implements Runnable {
    public final int kind;
    public final SupportChatActivity activity;

    public SupportChatTask(SupportChatActivity supportChatActivity, int kind) {
        this.kind = kind;
        this.activity = supportChatActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 6 and any value outside 0 to 5 end up in onTypingOff, so a new step needs its own
        // case placed before the default.
        switch (this.kind) {
            case 0:
                SupportChatActivity.onAdapterChanged(this.activity);
                return;
            case 1:
                SupportChatActivity.onPushReload(this.activity);
                return;
            case 2:
                SupportChatActivity.focusComposerOf(this.activity);
                return;
            case 3:
                SupportChatActivity.startVoiceRecording(this.activity);
                return;
            case 4:
                SupportChatActivity.onCallHide(this.activity);
                return;
            case 5:
                SupportChatActivity.onSendTimeout(this.activity);
                return;
            default:
                SupportChatActivity.onTypingOff(this.activity);
                return;
        }
    }
}
