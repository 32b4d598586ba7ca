/*
 * Runs the call's foreground service and posts the ring notification of an incoming support call.
 * The static start and stop methods start and end the service. Each start reaches onStartCommand,
 * which turns the service into a microphone foreground service under an ongoing low-importance
 * notification; that notification reopens PlayerCallActivity. showIncomingCall and
 * hideIncomingCall work apart from the service. They post and cancel a high-priority call
 * notification that opens SupportChatActivity full screen. The two notifications use separate ids,
 * so a ring never replaces the ongoing-call notification.
 */
package com.zalvetec.sgonline.livechat;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import com.zalvetec.sgonline.R;
import com.zalvetec.sgonline.SupportChatActivity;

/**
 * Keeps the app in the foreground while a support call is up, with an ongoing
 * "call in progress" notification that leads back to the call screen, and
 * posts the incoming-call notification of a call push.
 */
public class CallService extends Service
{

    /**
     * Used both as the foreground notification id and as the PendingIntent request code, so each
     * start updates the same notification and intent instead of adding new ones.
     */
    private static final int ONGOING_ID = 7301;
    private static final int INCOMING_ID = 7302;
    private static final String CALL_CHANNEL = "support_call";

    /** Start (or keep) the foreground service of the current call. */
    public static void start(Context context)
    {
        // startForegroundService obliges the service to call startForeground soon after it starts,
        // and onStartCommand does so on every start. Calling this again during a call only
        // rebuilds the same notification.
        ContextCompat.startForegroundService(context, new Intent(context, CallService.class));
    }

    public static void stop(Context context)
    {
        // Destroying the service also removes its foreground notification.
        context.stopService(new Intent(context, CallService.class));
    }

    /**
     * Support is calling: a high-priority call notification that opens the
     * chat, where the ring arrives on the chat socket and can be answered.
     * Blank title or body fall back to the app's own text.
     */
    public static void showIncomingCall(Context context, String title, String body)
    {
        // Notification channels exist only from Android O on. Creating a channel again under the
        // same id updates its name and leaves the user's settings alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(NotificationChannels.newSupportCallRingChannel(
                    context.getString(R.string.chat_call_incoming)));
        }
        Intent open = new Intent(context, SupportChatActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code INCOMING_ID keeps this PendingIntent apart from the ongoing-call one, and
        // FLAG_UPDATE_CURRENT makes a repeated ring reuse it.
        PendingIntent pi = PendingIntent.getActivity(context, INCOMING_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, "support_call_ring")
                .setSmallIcon(R.drawable.transpsg)
                .setContentTitle(TextUtils.isEmpty(title)
                        ? context.getString(R.string.chat_call_incoming_title) : title)
                .setContentText(TextUtils.isEmpty(body)
                        ? context.getString(R.string.chat_call_incoming_body) : body)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pi)
                .setFullScreenIntent(pi, true)
                .setAutoCancel(true)
                // A ring that nobody answers is over after the controller's ring timeout.
                .setTimeoutAfter(45_000L)
                .build();
        // The notification is built first, but it is only posted when notifications are permitted;
        // without the permission the ring shows nothing here.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        NotificationManagerCompat.from(context).notify(INCOMING_ID, notification);
    }

    public static void hideIncomingCall(Context context)
    {
        // Cancels only the ring notification; the foreground call notification stays.
        NotificationManagerCompat.from(context).cancel(INCOMING_ID);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Low importance keeps the ongoing notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CALL_CHANNEL,
                    getString(R.string.chat_call_in_progress), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Intent back = new Intent(this, PlayerCallActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pi = PendingIntent.getActivity(this, ONGOING_ID, back,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CALL_CHANNEL)
                .setSmallIcon(R.drawable.transpsg)
                .setContentTitle(getString(R.string.chat_call_in_progress))
                .setContentText(getString(R.string.chat_call_return))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setOngoing(true)
                .setContentIntent(pi)
                .build();
        // Foreground as a microphone service: the call records the player's voice.
        ServiceCompat.startForeground(this, ONGOING_ID, notification,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE : 0);
        // If the system kills the process, the service is not recreated; a new start() is needed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // The service is started only, never bound.
        return null;
    }
}
