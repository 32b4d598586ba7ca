package com.zalvetec.sgonline.livechat;

public final class ConnectedRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public ConnectedRunnable(int kind, Object target) {
        this.kind = kind; this.target = target;
    }
    @Override
    public final void run() {
        // Kind 0 expects a ChatSocket.Events target; otherwise the target must be a
        // PlayerCallEngine.Listener, or the cast throws.
        switch (kind) {
            case 0:
                ChatSocket.Events.runAvailable((ChatSocket.Events) target);
                break;
            default:
                ((PlayerCallEngine.Listener) target).onConnected();
                break;
        }
    }
}
