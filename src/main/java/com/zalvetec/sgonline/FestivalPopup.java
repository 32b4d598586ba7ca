package com.zalvetec.sgonline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.Festival;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the festival message and shows a festival-themed
 * popup (confetti + greeting + message).
 *
 * - on   : show this round at all
 * - text : the message to display
 * - type : theme key (diwali/holi/eid/christmas/newyear/independence/republic/ganesh/navratri/dussehra/rakhi/pongal/generic)
 * - freq : "daily" (once per calendar day) or "once" (once per `ver`); defaults to "daily"
 * - ver  : a new value shows the popup again
 *
 * Shown at most once per process.
 */
public final class FestivalPopup {

    private FestivalPopup() {}

    private static boolean shownThisRun = false;
    /** Cached festival response so later callers reuse one fetch. */
    private static Festival cached = null;

    public static Festival getCached() {
        return cached;
    }

    public static void setCached(Festival festival) {
        cached = festival;
    }

    public interface Loaded {
        void on(Festival festival);
    }

    /** Fetches (or returns the cached) festival config, then calls back. */
    public static void load(Activity activity, Loaded callback) {
        // Once cached, the callback runs synchronously on the caller's thread instead of from the
        // network callback.
        if (cached != null) {
            callback.on(cached);
            return;
        }
        UrlFile.getInstance1().getMyApi1().getFestival().enqueue(new Callback<Festival>() {
            @Override
            public void onResponse(Call<Festival> call, Response<Festival> response) {
                // Caches even a null body, so a later load() with a null cache fetches again; the
                // cache is stored even if the activity has since finished.
                cached = response.body();
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    callback.on(cached);
                }
            }

            @Override
            public void onFailure(Call<Festival> call, Throwable t) {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    callback.on(null);
                }
            }
        });
    }

    /** Shows the popup if eligible (and at most once per process). */
    public static void maybeShow(Activity activity, Festival festival) {
        // Rejections here set no flag and store nothing, so a later call with a different festival
        // can still show.
        if (shownThisRun || festival == null || !festival.on) return;
        if (festival.text == null || festival.text.trim().isEmpty()) return;
        if (activity.isFinishing() || activity.isDestroyed()) return;

        SharedPreferences sp = activity.getSharedPreferences("festival", Context.MODE_PRIVATE);
        // Locale.US keeps the stored day string in ASCII digits so equality with the saved value
        // does not depend on the device locale.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String freq = festival.freq == null ? "daily" : festival.freq;
        // With freq "once", a stored ver equal to the incoming one suppresses the popup forever,
        // whatever day it is; a new ver is the only way to show it again.
        if ("once".equals(freq) && sp.getInt("ver", -1) == festival.ver) return;
        // With freq "daily", both ver and day must match to skip, so a new ver shows it again the
        // same day. Any other freq value never skips here and shows once per process.
        if ("daily".equals(freq) && sp.getInt("ver", -1) == festival.ver
                && today.equals(sp.getString("day", ""))) return;

        // Set before show() so a second caller in the same process is blocked even if show()
        // throws or the activity is gone by then.
        shownThisRun = true;
        show(activity, festival);
        // Saved after show() whether or not dialog.show() actually ran, so a skipped popup still
        // counts as seen for this ver and day.
        sp.edit().putInt("ver", festival.ver).putString("day", today).apply();
    }

    private static void show(Activity activity, Festival festival) {
        final FestivalTheme theme = FestivalTheme.of(festival.type);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_festival);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xB3000000));
            dialog.getWindow().setLayout(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        }

        TextView emoji = dialog.findViewById(R.id.fest_emoji);
        TextView greeting = dialog.findViewById(R.id.fest_greeting);
        TextView text = dialog.findViewById(R.id.fest_text);
        Button close = dialog.findViewById(R.id.fest_close);
        final ConfettiView confetti = dialog.findViewById(R.id.fest_confetti);

        emoji.setText(theme.emoji);
        greeting.setText(theme.greeting);
        greeting.setTextColor(theme.accentFrom);
        text.setText(festival.text.trim());
        close.setTextColor(theme.accentTo);

        // Theme-matched confetti colors.
        confetti.setColors(theme.confetti);

        // Staggered fade+slide-up reveal: emoji -> greeting -> text -> button.
        fadeUp(emoji, 120);
        fadeUp(greeting, 320);
        fadeUp(text, 560);
        fadeUp(close, 900);

        // Kick the confetti slightly after the dialog appears.
        confetti.postDelayed(confetti::start, 300);

        close.setOnClickListener(v -> stopConfettiAndDismiss(confetti, dialog, v));
        dialog.setCanceledOnTouchOutside(true);
        // Covers back-press and outside-touch dismissal, which bypass the close button, so
        // confetti stops either way.
        dialog.setOnDismissListener(d -> confetti.stop());
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            try {
                dialog.show();
            } catch (RuntimeException ignored) {
                // Activity tore down between check and show — just skip the popup.
            }
        }
    }

    /** Hides the view, then plays an alpha 0→1 plus a small upward slide after the delay. */
    private static void fadeUp(View v, long delayMs) {
        // INVISIBLE rather than GONE keeps the layout space reserved, so other views do not jump
        // when each one appears.
        v.setVisibility(View.INVISIBLE);
        v.postDelayed(() -> playFadeUp(v), delayMs);
    }

    private static void playFadeUp(View v) {
        // The delayed post can fire after the dialog was dismissed; a view with no window token is
        // detached, so the animation is skipped.
        if (v.getWindowToken() == null) return;
        v.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(520);
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        // Starts 35% of the view's own height below its place and rises to 0, e.g. a 40px view
        // starts 14px lower.
        TranslateAnimation rise = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.35f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        set.addAnimation(fade);
        set.addAnimation(rise);
        v.startAnimation(set);
    }

    static void stopConfettiAndDismiss(ConfettiView confetti, Dialog dialog, View v) {
        confetti.stop();
        dialog.dismiss();
    }
}
