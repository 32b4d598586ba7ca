/*
 * One click listener class shared by several screens: kind selects the action, and target holds
 * the object that action works on.
 */
package com.zalvetec.sgonline.livechat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class SwitchClickListener implements android.view.View.OnClickListener {
    public final Object target;
    public final int kind;
    public SwitchClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void onClick(android.view.View v) {
        // The target is cast per kind, so a target of the wrong type throws ClassCastException on
        // click. Kind 3 finishes the activity directly, and any other unlisted kind dismisses the
        // sheet.
        switch (kind) {
            case 0: ImageViewerActivity.onCloseClicked((ImageViewerActivity) target, v); break;
            case 1: PlayerCallActivity.onActivityButtonClick((PlayerCallActivity) target, v); break;
            case 2: PlayerCallActivity.onControllerButtonClick((CallController) target, v); break;
            case 3: ((VideoViewerActivity) target).finish(); break;
            default: VoiceNoteDialog.dismissDialog((BottomSheetDialog) target, v); break;
        }

    }
}
