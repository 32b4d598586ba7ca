package com.zalvetec.sgonline.livechat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zalvetec.sgonline.R;
import com.zalvetec.sgonline.SupportChatActivity;

/**
 * The persistent "you are in a call" affordance.
 *
 * While a call is up (and not ringing), a pill leading back to the call screen
 * is drawn over every resumed activity except the call screen and the chat.
 *
 * Implemented as one {@link android.app.Application.ActivityLifecycleCallbacks}
 * plus a view inserted into each activity's decor view - no per-Activity code.
 */
public final class CallPill implements
        Application.ActivityLifecycleCallbacks,
        CallController.Listener
{

    /**
     * The resource id is only a unique key for findViewWithTag; its text is not used.
     */
    private static final int TAG_ID = R.string.chat_call_support; // resource id reused as a view tag

    private final Handler main = new Handler(Looper.getMainLooper());
    private Activity current;
    private CallController.Snapshot last;

    private final Runnable tick = new Runnable()
    {
        @Override
        public void run()
        {
            refresh();
            // Redraws every second so the call duration on the pill keeps counting.
            main.postDelayed(this, 1000);
        }
    };

    /** Install the pill on every activity for the lifetime of the process. */
    public static void install(Application app)
    {
        CallPill pill = new CallPill();
        app.registerActivityLifecycleCallbacks(pill);
        // Registered for the process lifetime and never removed, matching the singleton
        // controller.
        CallController.get(app).addListener(pill);
    }

    @Override public void onCallChanged(CallController.Snapshot snapshot)
    {
        last = snapshot;
        refresh();
    }

    @Override public void onActivityResumed(Activity activity)
    {
        current = activity;
        refresh();
        main.removeCallbacks(tick);
        // Removing first keeps a single tick loop when two resumes arrive without a pause between
        // them.
        main.post(tick); // start ticking only while someone can see us
    }

    @Override public void onActivityPaused(Activity activity)
    {
        // The pill is taken off the paused activity so a stale view never lingers when it resumes;
        // refresh adds it back.
        remove(activity);
        if (current == activity) {
            current = null;
        }
        // The tick stops while no activity is resumed; the next resume restarts it.
        main.removeCallbacks(tick);
    }

    @Override public void onActivityCreated(Activity a, Bundle b) { }
    @Override public void onActivityStarted(Activity a) { }
    @Override public void onActivityStopped(Activity a) { }
    @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
    @Override public void onActivityDestroyed(Activity a) { }

    private void refresh()
    {
        Activity activity = current;
        if (activity == null) {
            return;
        }

        // Ringing is excluded because the incoming call is shown elsewhere.
        boolean show = last != null && last.inCall()
                && last.state != CallController.State.RINGING_IN
                // No pill on the call screen itself,
                && !(activity instanceof PlayerCallActivity)
                // nor on the chat screen.
                && !(activity instanceof SupportChatActivity);

        if (!show) {
            remove(activity);
            return;
        }

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TextView pill = decor.findViewWithTag(TAG_ID);
        // Built once per decor view and then reused; later refreshes only change its text.
        if (pill == null) {
            pill = new TextView(activity);
            pill.setTag(TAG_ID);
            pill.setBackgroundResource(R.drawable.bg_call_pill);
            pill.setTextColor(android.graphics.Color.WHITE);
            pill.setTextSize(13);
            pill.setPadding(dp(activity, 14), dp(activity, 8), dp(activity, 14), dp(activity, 8));
            pill.setElevation(dp(activity, 8));
            pill.setOnClickListener(CallPill::showCallScreen);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.topMargin = dp(activity, 8);
            decor.addView(pill, params);
            TextView pillView = pill;
            // Keep the pill below the status bar by asking the window insets
            // for its height instead of guessing it.
            OnApplyWindowInsetsListener insetListener = (view, insets) -> {
                int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pillView.getLayoutParams();
                lp.topMargin = top + dp(activity, 6);
                pillView.setLayoutParams(lp);
                return insets;
            };
            ViewCompat.setOnApplyWindowInsetsListener(pill, insetListener);
            ViewCompat.requestApplyInsets(pill);
        }

        String line;
        switch (last.state) {
            case ACTIVE -> {
                // activeSince uses the same elapsedRealtime clock, so the pill and the final
                // outcome agree.
                long secs = (SystemClock.elapsedRealtime() - last.activeSince) / 1000;
                line = activity.getString(R.string.chat_call_pill, CallController.fmt(secs));
            }
            case RECONNECTING -> line = activity.getString(R.string.chat_reconnecting);
            default -> line = activity.getString(R.string.chat_calling);
        }
        pill.setText("📞  " + line + "  ›");
    }

    private void remove(Activity activity)
    {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View pill = decor.findViewWithTag(TAG_ID);
        if (pill != null) {
            decor.removeView(pill);
        }
    }

    static void showCallScreen(View view)
    {
        CallController.get(view.getContext()).showScreen();
    }

    private static int dp(Activity activity, int dp)
    {
        // Example: 14 dp at density 2.75 gives 38.5, rounded to 39 pixels.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }
}
