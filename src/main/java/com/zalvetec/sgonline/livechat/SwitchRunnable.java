/*
 * Packs six deferred callbacks into one Runnable. Kind picks the call, target is the receiver or
 * listener, and target1 is its single argument, such as a session description, ICE JSON, a peer
 * connection or a string.
 */
package com.zalvetec.sgonline.livechat;

import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public final class SwitchRunnable implements Runnable {
    public final Object target;
    public final Object target1;
    public final int kind;
    public SwitchRunnable(int kind, Object target, Object target1) {
        this.kind = kind;
        this.target = target;
        this.target1 = target1;
    }
    @Override
    public final void run() {
        // Both fields are cast only when run, so a mismatched type fails here with
        // ClassCastException. Unlisted kinds go to PlayerCallEngine.notifyFailed.
        switch (kind) {
            case 0: LinkPreviews$1.notifyListener((LinkPreviews.Listener) target, (String) target1); break;
            case 1: PlayerCallEngine$1$1.notifyLocalOffer((PlayerCallEngine$1$1) target, (SessionDescription) target1); break;
            case 2: PlayerCallEngine$2.applyPendingIce((PlayerCallEngine$2) target, (PeerConnection) target1); break;
            case 3: PlayerCallEngine$4.notifyLocalIce((PlayerCallEngine$4) target, (JSONObject) target1); break;
            case 4: ChatSocket.dispatchMessage((ChatSocket) target, (JSONObject) target1); break;
            default: PlayerCallEngine.notifyFailed((PlayerCallEngine) target, (String) target1); break;
        }

    }
}
