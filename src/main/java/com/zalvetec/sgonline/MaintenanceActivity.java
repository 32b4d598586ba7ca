package com.zalvetec.sgonline;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Full-screen "App under maintenance" page, opened by {@link MaintenanceGate}.
 * Shows the message, counts down, then closes the whole app. Back is ignored.
 */
public class MaintenanceActivity extends AppCompatActivity {

    private TextView tvCount;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left on the countdown; tick shows 5 down to 0 before closing.
     */
    private int left = 5;

    // Permanent-block mode: the app data is wiped once FCM cleanup has finished.
    private boolean blocked = false;
    /**
     * Volatile because the FCM completion listener can set it off the thread that reads it in
     * tick.
     */
    private volatile boolean fcmDone = false;

    @Override
    public void onBackPressed() {
        // Not dismissible.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);

        String message = getIntent().getStringExtra("message");
        if (message == null || message.trim().isEmpty()) {
            message = "The app is under maintenance. Please try again in a little while.";
        }
        ((TextView) findViewById(R.id.tv_maint_msg)).setText(message);
        tvCount = findViewById(R.id.tv_maint_count);

        // Blocked device: drop its notification topics and token before the wipe.
        blocked = getIntent().getBooleanExtra("blocked", false);
        // Cleanup starts before the countdown so it has the 5 seconds to finish before the wipe is
        // first attempted.
        if (blocked) forgetNotifications();

        tick();
    }

    /**
     * Unsubscribes from every notification topic and deletes the FCM token.
     * A failure or a missing answer never stops the wipe.
     */
    private void forgetNotifications() {
        try {
            FirebaseMessaging fm = FirebaseMessaging.getInstance();
            fm.unsubscribeFromTopic("noti");
            fm.unsubscribeFromTopic("all");
            // Topics "1" through "10" are dropped one by one along with the named ones.
            for (int i = 1; i <= 10; i++) fm.unsubscribeFromTopic(String.valueOf(i));
            // Delete the local token.
            fm.deleteToken().addOnCompleteListener(new GenericCallbacks(0, this));
        } catch (Exception ignored) {
            // FCM unavailable — wipe anyway.
            fcmDone = true;
        }
        // Stop waiting for FCM after 8 seconds.
        handler.postDelayed(new MaintenanceRunnable(this, 1), 8000);
    }

    static void onFcmResult(MaintenanceActivity a, Task task) {
        a.fcmDone = true;
    }

    /**
     * The countdown text is built in code, not taken from a resource.
     */
    @SuppressLint("SetTextI18n")
    void tick() {
        tvCount.setText("Closing in " + left + (left == 1 ? " second" : " seconds") + "…");
        // At zero, a normal closure ends the app at once; a blocked one may wait for FCM first.
        if (left <= 0) {
            if (blocked) {
                // Wipe and close once FCM has answered or the fallback fired;
                // until then keep polling.
                if (!fcmDone) {
                    // Checked every half second; the 8 second fallback in forgetNotifications sets
                    // fcmDone, so the wait cannot go on forever.
                    handler.postDelayed(new MaintenanceRunnable(this, 0), 500);
                    return;
                }
                wipeAndClose();
                return;
            }
            finishAffinity();
            // Then end the process.
            handler.postDelayed(() -> System.exit(0), 150);
            return;
        }
        // Decrementing after the display means the text reads 0 seconds for one frame before
        // closing.
        left--;
        handler.postDelayed(new MaintenanceRunnable(this, 0), 1000);
    }

    /**
     * Clear the whole application data, then force-close.
     *
     * {@link android.app.ActivityManager#clearApplicationUserData()} performs the
     * wipe and kills the process itself, so on success the code below is not
     * reached. If it fails, the app is simply closed.
     */
    private void wipeAndClose() {
        try {
            android.app.ActivityManager am = (android.app.ActivityManager)
                getSystemService(android.content.Context.ACTIVITY_SERVICE);
            // A successful wipe returns here, since the system ends the process itself.
            if (am != null && am.clearApplicationUserData()) {
                return;
            }
        } catch (Exception ignored) { }
        finishAffinity();
        handler.postDelayed(() -> System.exit(0), 150);
    }

    @Override
    public void onDestroy() {
        // Drops the countdown, polling and fallback callbacks so none runs after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
