/*
 * Forwards a click to CallPill.showCallScreen, passing the clicked view.
 */
package com.zalvetec.sgonline.livechat;

public final class CallPillClickListener implements android.view.View.OnClickListener {
    @Override
    public final void onClick(android.view.View v) { CallPill.showCallScreen(v); }
}
