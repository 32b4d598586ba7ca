/*
 * Defers a timeout callback on the held CallController. Kind 0 reports the ring timeout, and any
 * other kind reports the connect timeout.
 */
package com.zalvetec.sgonline.livechat;

public final class CallControllerRunnable implements Runnable {
    public final CallController controller;
    public final int kind;
    public CallControllerRunnable(CallController controller, int kind) {
        this.kind = kind; this.controller = controller;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                controller.ringTimeoutExpired();
                break;
            default:
                controller.connectTimeoutExpired();
                break;
        }
    }
}
