/*
 * Defers one ChatSocket step for the held socket. Kind 0 calls ChatSocket.openSocketFor, and any
 * other kind calls ChatSocket.reconnectLater.
 */
package com.zalvetec.sgonline.livechat;

public final class ChatSocketRunnable implements Runnable {
    public final ChatSocket socket;
    public final int kind;
    public ChatSocketRunnable(ChatSocket socket, int kind) {
        this.kind = kind; this.socket = socket;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ChatSocket.openSocketFor(socket);
                break;
            default:
                ChatSocket.reconnectLater(socket);
                break;
        }
    }
}
