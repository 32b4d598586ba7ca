/*
 * Static one-call wrappers over Android notification channels, AudioTrack building and method
 * handles, with no state of their own. The app_update id is shared by newAppUpdateChannel and the
 * lookup in getAppUpdateChannel, and every channel built here gets IMPORTANCE_HIGH.
 */
package com.zalvetec.sgonline.livechat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioTrack;
import android.net.Uri;

import com.zalvetec.sgonline.api.files.MyApi;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

public abstract class NotificationChannels {

    public static NotificationChannel getAppUpdateChannel(NotificationManager manager) {
        // Returns null until a channel with this id has been registered with the manager.
        return manager.getNotificationChannel("app_update");
    }

    public static NotificationChannel newSupportCallRingChannel(String name) {
        return new NotificationChannel("support_call_ring", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel newChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static AudioTrack.Builder setLowLatency(AudioTrack.Builder builder) {
        return builder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
    }

    /**
     * Yields a handle that runs the method as a super call from MyApi, so overrides are bypassed.
     * The lookup needs private access to MyApi, or IllegalAccessException is thrown.
     */
    public static MethodHandle unreflectSpecial(MethodHandles.Lookup lookup, Method method) throws IllegalAccessException {
        return lookup.unreflectSpecial(method, MyApi.class);
    }

    public static void noOp() {}

    /**
     * A null URI leaves the channel silent. Like setSound, this only takes effect before the
     * channel is registered.
     */
    public static void clearSound(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void setSound(NotificationChannel channel, Uri uri) {
        channel.setSound(uri, null);
    }

    public static NotificationChannel newAppUpdateChannel(String name) {
        return new NotificationChannel("app_update", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }
}
