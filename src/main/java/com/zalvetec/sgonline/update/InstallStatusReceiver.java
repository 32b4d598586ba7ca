package com.zalvetec.sgonline.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * the package installer tells us, by this broadcast, what it ended up doing.
 * it shows its own confirmation (which reaches here as a status of
 * pending-user-action), and when it is done it sends success or a failure
 * with the reason. this is the only feedback the player ever gets on a
 * failed install, so it has to be caught and passed on.
 */
public class InstallStatusReceiver extends BroadcastReceiver {
    static final String ACTION = "com.example.sgonline.update.INSTALL_STATUS";
    private static final Handler main = new Handler(Looper.getMainLooper());
    /**
     * a single listener; setting a new one replaces the old, and null stops delivery.
     */
    private static Listener listener;

    /**
     * runs on the main thread, from the task posted by report.
     */
    public static void dispatchStatus(int status, String message) {
        deliverStatus(status, message);
    }

    /**
     * hand the outcome to whoever is waiting, if anyone is.
     */
    private static void deliverStatus(int status, String message) {
        // copied to a local so a listener cleared between the check and the call can not be
        // dereferenced as null.
        Listener current = listener;
        if (current != null) {
            current.onInstallStatus(status, message);
        }
    }

    /**
     * posts an install outcome onto the main thread.
     */
    public static void report(final int status, final String message) {
        // receiver callbacks and installer results may arrive off the main thread; posting keeps
        // every listener call on it.
        main.post(() -> dispatchStatus(status, message));
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // a missing status is treated as a failure, never as success.
        int code = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_FAILURE);
        String message =
                intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        Log.i("SGUpdate", "install status " + code + " " + message);

        if (code == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // we are a receiver, not an activity, so the confirmation only
            // happens once we start the intent ourselves
            Intent confirm;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            } else {
                confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            // with no confirmation intent present, pending-user-action is still passed on to the
            // listener unchanged.
            if (confirm != null) {
                try {
                    confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(confirm);
                } catch (Exception e) {
                    Log.w("SGUpdate", "could not show the install confirmation", e);
                    report(PackageInstaller.STATUS_FAILURE,
                            "confirmation screen unavailable");
                    // returns so the listener sees only the failure, not the pending status as
                    // well.
                    return;
                }
            }
        }

        // every status the system hands back reaches the listener
        report(code, message);
    }

    /**
     * told of each install outcome, on the main thread.
     */
    public interface Listener {
        void onInstallStatus(int status, String message);
    }
}
