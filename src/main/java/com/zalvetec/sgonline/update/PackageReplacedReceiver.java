package com.zalvetec.sgonline.update;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zalvetec.sgonline.R;
import com.zalvetec.sgonline.SplashActivity;

import java.io.File;

/**
 * the part of the update flow the installer itself can not do: starting the
 * app again.
 *
 * the updater stores the time it started an install in the default
 * preferences. package-replaced lands here, and when it comes soon enough
 * after that time the app is brought back, already updated, and a
 * notification says so.
 */
public class PackageReplacedReceiver extends BroadcastReceiver {
    public static final int NOTIF_ID = 7301;
    /**
     * how long after the updater started an install a replacement is still
     * believed to belong to it. it exists so that the system replacing the
     * package for another reason can never start the app on its own.
     */
    private static final long WINDOW_MS = 30 * 60 * 1000L;
    private static final String CHANNEL = "app_update";

    private static void notifyUpdated(Context context, Intent launchIntent) {
        try {
            // on 13 and up posting needs the notification permission;
            // without it there is nothing to say
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager =
                        context.getSystemService(NotificationManager.class);
                // the channel is created only once; later calls find it and skip creation.
                if (manager != null
                        && com.zalvetec.sgonline.livechat.NotificationChannels
                        .getAppUpdateChannel(manager) == null) {
                    com.zalvetec.sgonline.livechat.NotificationChannels.noOp();
                    manager.createNotificationChannel(
                            com.zalvetec.sgonline.livechat.NotificationChannels
                            .newAppUpdateChannel(
                                    context.getString(R.string.upd_channel)));
                }
            }

            // request code NOTIF_ID with FLAG_UPDATE_CURRENT keeps one pending intent, refreshed
            // each time instead of piling up.
            PendingIntent open = PendingIntent.getActivity(context, NOTIF_ID,
                    launchIntent, PendingIntent.FLAG_IMMUTABLE
                            | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL);
            builder.setSmallIcon(R.drawable.transpsg);
            builder.setColor(ContextCompat.getColor(context, R.color.sg_maroon));
            builder.setContentTitle(context.getString(R.string.upd_done_title));
            builder.setContentText(context.getString(R.string.upd_done_body));
            // High priority counts on versions before channels existed.
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setCategory("status");
            builder.setAutoCancel(true);
            builder.setContentIntent(open);
            // reusing NOTIF_ID replaces any earlier update notification rather than adding
            // another.
            NotificationManagerCompat.from(context).notify(NOTIF_ID, builder.build());
        } catch (Exception e) {
            // it is a courtesy; a failure here only loses the notification
            Log.w("SGUpdate", "could not post the updated notification", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // other broadcasts routed here are ignored.
        if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            return;
        }
        // the application context outlives the short-lived receiver
        Context app = context.getApplicationContext();

        // any failure reading the marker falls back to 0, which the window test below treats as
        // not ours.
        long startedAt = 0;
        try {
            startedAt = PreferenceManager.getDefaultSharedPreferences(app)
                    .getLong("upd_started_at", 0);
            // read, then removed: the marker must be gone whether or not
            // this replacement was one of the updater's
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .remove("upd_started_at").apply();
        } catch (Exception ignored) {
            startedAt = 0;
        }

        // clear whatever the updater left behind in its folder
        try {
            // a null array means the folder is missing or unreadable; nothing to delete.
            File[] leftovers = UpdateManager.dir(app).listFiles();
            if (leftovers != null) {
                for (File f : leftovers) {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }
            }
        } catch (Exception ignored) {}

        long age = System.currentTimeMillis() - startedAt;
        // age below zero means the clock moved back since the marker was written; it is refused
        // rather than trusted.
        if (startedAt <= 0 || age < 0 || age > WINDOW_MS) {
            // nothing written, or written too long ago to be this install:
            // either way the updater is not whatever just changed, and
            // bringing up an app the player did not ask for is never right
            Log.i("SGUpdate", "package replaced, not by the in-app updater: no relaunch");
            return;
        }

        Intent launch = new Intent(app, SplashActivity.class)
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                // a receiver has no task of its own to start the activity in
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            app.startActivity(launch);
            Log.i("SGUpdate", "relaunch requested");
        } catch (Exception e) {
            // if the system refuses to start us here the updated code still
            // runs on the player's next tap
            Log.w("SGUpdate", "relaunch refused", e);
        }

        // posted even if the relaunch was refused, since the notification's tap opens the same
        // launch intent.
        notifyUpdated(app, launch);
    }
}
