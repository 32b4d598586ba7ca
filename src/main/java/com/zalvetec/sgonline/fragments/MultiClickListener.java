/*
 * Routes clicks for two unrelated screens through one listener: kind 0 shares an AddMoneyFragment
 * QR with two strings, and any other kind cancels a voice-note recording. The target and both
 * values are stored untyped and cast back in onClick, so they must have the types that their kind
 * expects.
 */
package com.zalvetec.sgonline.fragments;

import android.view.View;

import com.zalvetec.sgonline.livechat.VoiceNoteDialog;

import java.io.File;

// Click listener that forwards to the handler selected by kind, passing the captured values.
public final class MultiClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    public MultiClickListener(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: AddMoneyFragment.showQrShareClick((AddMoneyFragment) target, (String) first, (String) second, v); break;
            default: VoiceNoteDialog.cancelRecording((com.zalvetec.sgonline.livechat.DispatchTask) target, (com.google.android.material.bottomsheet.BottomSheetDialog) first, (File) second, v); break;
        }
    }
}
