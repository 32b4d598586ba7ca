/*
 * Runnable that carries three untyped arguments plus a kind. The kind decides which static method
 * receives the arguments and how each is cast.
 */
package com.zalvetec.sgonline;

import r4.d_2;

public final class RunnableTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Kind 0 expects an Adapter, a String and a VH. Kind 1 expects a SplashActivity and two
     * Strings. Any other kind expects a SplashActivity, an r4.d_2 and an r4.g.
     */
    public RunnableTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                SupportChatActivity.Adapter.onLinkPreviewReady((SupportChatActivity.Adapter) this.first, (String) this.second, (SupportChatActivity.Adapter.VH) this.third);
                return;
            case 1:
                SplashActivity.fetchVersion((SplashActivity) this.first, (String) this.second, (String) this.third);
                return;
            default:
                SplashActivity.retryFailedCall((SplashActivity) this.first, (d_2) this.second, (r4.g) this.third);
                return;
        }
    }
}
