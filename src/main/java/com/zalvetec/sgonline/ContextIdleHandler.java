/*
 * Runs deferred work when the main thread's message queue goes idle: kinds 0 and 1 cast the
 * context to DrawerActivity, and any other kind passes it to Login.subscribeTopics. Each handler's
 * boolean is returned unchanged, and MessageQueue keeps this handler registered for later idle
 * moments only while it returns true.
 */
package com.zalvetec.sgonline;

import android.os.MessageQueue;

public final class ContextIdleHandler implements MessageQueue.IdleHandler {

    public final android.content.Context context;
    public final int kind;

    public ContextIdleHandler(android.content.Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final boolean queueIdle() {
        switch (kind) {
            case 0:
                return ((com.zalvetec.sgonline.DrawerActivity) context).onInitialShareLoad();
            case 1:
                return ((com.zalvetec.sgonline.DrawerActivity) context).onRemoteConfigIdle();
            default:
                return com.zalvetec.sgonline.Login.subscribeTopics(context);
        }
    }
}
