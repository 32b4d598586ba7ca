/*
 * Receives link preview and voice note events for SupportChatActivity. A link preview always
 * refreshes that URL's link, whatever the kind. A finished recording goes to onComposerVoiceDone
 * for kind 0 or to onVoiceNoteRecorded otherwise, with the file, duration and meta passed
 * unchanged.
 */
package com.zalvetec.sgonline;

import com.zalvetec.sgonline.livechat.LinkPreviews;
import com.zalvetec.sgonline.livechat.VoiceNoteDialog;

import java.io.File;

public final class SupportChatRecordListener implements VoiceNoteDialog.OnRecorded, LinkPreviews.Listener {
    public final int kind;
    public final SupportChatActivity activity;

    public SupportChatRecordListener(SupportChatActivity supportChatActivity, int kind) {
        this.kind = kind;
        this.activity = supportChatActivity;
    }

    @Override // com.zalvetec.sgonline.livechat.LinkPreviews.Listener
    public void onPreview(String url) {
        SupportChatActivity.refreshLinkOf(this.activity, url);
    }

    @Override // com.zalvetec.sgonline.livechat.VoiceNoteDialog.OnRecorded
    public void onRecorded(File file, long durationSec, String meta) {
        switch (this.kind) {
            case 0:
                SupportChatActivity.onComposerVoiceDone(this.activity, file, durationSec, meta);
                return;
            default:
                SupportChatActivity.onVoiceNoteRecorded(this.activity, file, durationSec, meta);
                return;
        }
    }
}
