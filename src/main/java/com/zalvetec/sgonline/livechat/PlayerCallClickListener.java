/*
 * Routes a click to one of three PlayerCallActivity handlers, chosen by kind at construction. Each
 * handler gets the held activity and controller plus the clicked view.
 */
package com.zalvetec.sgonline.livechat;

public final class PlayerCallClickListener implements android.view.View.OnClickListener {
    public final PlayerCallActivity activity;
    public final CallController controller;
    public final int kind;
    public PlayerCallClickListener(PlayerCallActivity activity, CallController controller, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.controller = controller;
    }
    @Override
    public final void onClick(android.view.View v) {
        // Kinds 0 and 1 pick the primary and secondary handlers. Any other value, negatives
        // included, falls through to the tertiary one.
        switch (kind) {
            case 0:
                PlayerCallActivity.onPrimaryControlClick(activity, controller, v);
                break;
            case 1:
                PlayerCallActivity.onSecondaryControlClick(activity, controller, v);
                break;
            default:
                PlayerCallActivity.onTertiaryControlClick(activity, controller, v);
                break;
        }

    }
}
