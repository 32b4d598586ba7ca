package com.zalvetec.sgonline;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.ChatConfig;

import java.lang.ref.WeakReference;

import retrofit2.Call;

/**
 * The bottom-right support button.
 *
 * While in-app chat is off it opens WhatsApp; once the chat config reports
 * chat as on, it shows the chat glyph and opens the in-app chat instead.
 *
 * The unread badge pulses while the unread count is above 0 and stops when
 * it returns to 0 or the host pauses.
 *
 * {@link #onChatPush()} refreshes the button of the resumed host, if any.
 */
public final class SupportFab {

    /** The button of the resumed host; cleared in {@link #onPause()}. */
    private static WeakReference<SupportFab> onScreen = new WeakReference<>(null);

    private final Activity  act;
    private final View      fab;
    private final ImageView icon;
    private final TextView  badge;

    private final String mob;
    private final String usessid;
    private final String appnum;

    private boolean     chatOn   = false;
    private String      greeting = "";
    private AnimatorSet pulse;

    private SupportFab(Activity act, View fab,
                       String mobileNumber, String usessid, String appnum) {
        this.act          = act;
        // fab ends up pointing to the child tv_wappnum and not to the view passed in; icon and
        // badge come from the same parent and may be null.
        this.fab          = fab.findViewById(R.id.tv_wappnum);
        this.icon         = fab.findViewById(R.id.iv_support_icon);
        this.badge        = fab.findViewById(R.id.tv_support_badge);
        // Null arguments become "", so the isEmpty checks in load never meet null.
        this.mob          = mobileNumber != null ? mobileNumber : "";
        this.usessid      = usessid      != null ? usessid      : "";
        this.appnum       = appnum       != null ? appnum       : "";

        if (this.fab != null) {
            this.fab.setOnClickListener(this::onFabClick);
            // Hidden when the whatsapp entry is not allowed.
            this.fab.setVisibility(PermissionsCache.navAllowed("whatsapp")
                    ? View.VISIBLE : View.GONE);
        }
    }

    public static SupportFab attach(Activity act, View parent,
                                    String mobileNumber, String usessid, String appnum) {
        return new SupportFab(act, parent, mobileNumber, usessid, appnum);
    }

    /** Reloads the chat config of the button on screen, if any. */
    public static void onChatPush() {
        SupportFab f = onScreen.get();
        // The host activity may be finishing after the weak reference was set, so this guard stops
        // a reload on it.
        if (f == null || f.act.isFinishing()) return;
        f.act.runOnUiThread(f::load);
    }

    void onFabClick(View v) { open(); }

    void load() {
        String lang = SupportChatActivity.appLang();
        // The per-user config is used only when both mob and usessid are non-empty; otherwise only
        // the language is sent.
        Call<ChatConfig> call = (!mob.isEmpty() && !usessid.isEmpty())
                ? UrlFile.getInstance1().getMyApi1().chatConfigFor(lang, mob, usessid)
                : UrlFile.getInstance1().getMyApi1().chatConfig(lang);
        call.enqueue(new retrofit2.Callback<ChatConfig>() {
            @Override public void onFailure(Call<ChatConfig> c, Throwable t) { /* keep last-known */ }
            @Override public void onResponse(Call<ChatConfig> c, retrofit2.Response<ChatConfig> r) {
                ChatConfig cfg = r.body();
                // A config with chat off, or no body, leaves the button as it was; chatOn never
                // goes back to false here.
                if (cfg == null || !cfg.on || act.isFinishing()) return;
                chatOn   = true;
                greeting = cfg.greeting != null ? cfg.greeting : "";
                if (fab  != null) fab.setBackgroundResource(R.drawable.bg_fab_support);
                if (icon != null) icon.setImageResource(R.drawable.ic_chat_24);
                // The unread count is only applied while chat is on.
                showUnread(cfg.unread);
            }
        });
    }

    private void open() {
        // For this mob value a tap does nothing, and onResume skips loading for it too.
        if ("2222222222".equals(mob)) return;
        if (chatOn) {
            act.startActivity(new Intent(act, SupportChatActivity.class)
                    .putExtra("greeting", greeting));
        } else {
            act.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://wa.me/" + appnum + "?text=%20Hi%20Mr%20Admin")));
        }
    }

    /** Shows the unread count on the badge and pulses it while the count
     *  is above 0; hides it otherwise. */
    private void showUnread(int n) {
        if (badge == null) return;
        if (n <= 0) {
            stopPulse();
            badge.setVisibility(View.GONE);
        } else {
            // Counts above 99 are shown as "99+".
            badge.setText(n > 99 ? "99+" : String.valueOf(n));
            badge.setVisibility(View.VISIBLE);
            startPulse();
        }
    }

    // ── Pulse animation ─────────────────────────────────────────────────
    // 650 ms, reversing, endless on alpha and 1.18× scale.
    private void startPulse() {
        // The pulse != null check means repeated calls never stack a second animation.
        if (badge == null || pulse != null) return;
        ObjectAnimator a1 = ObjectAnimator.ofFloat(badge, View.ALPHA,   1f, 0.35f);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(badge, View.SCALE_X, 1f, 1.18f);
        ObjectAnimator a3 = ObjectAnimator.ofFloat(badge, View.SCALE_Y, 1f, 1.18f);
        for (ObjectAnimator a : new ObjectAnimator[]{a1, a2, a3}) {
            a.setRepeatCount(ObjectAnimator.INFINITE);
            a.setRepeatMode(ObjectAnimator.REVERSE);
        }
        pulse = new AnimatorSet();
        pulse.playTogether(a1, a2, a3);
        pulse.setDuration(650);
        pulse.setInterpolator(new AccelerateDecelerateInterpolator());
        pulse.start();
    }

    private void stopPulse() {
        if (pulse != null) {
            pulse.cancel();
            pulse = null;
        }
        // The badge is reset to full alpha and scale, since a cancelled animation may stop partway
        // through.
        if (badge != null) {
            badge.setAlpha(1f);
            badge.setScaleX(1f);
            badge.setScaleY(1f);
        }
    }

    // ── Lifecycle hooks — wired from each host activity's onPause/onResume ──

    /** Host → onPause: stop animations and stop receiving push refreshes
     *  while the host is in the background. */
    public void onPause() {
        // The reference is cleared only when it still points here, so pausing an old host cannot
        // unregister the button of a newer resumed one.
        if (onScreen.get() == this) onScreen = new WeakReference<>(null);
        stopPulse();
    }

    /** Host → onResume: take the push refreshes and do one immediate
     *  refresh so the badge matches the latest state without waiting for
     *  the next push. */
    public void onResume() {
        onScreen = new WeakReference<>(this);
        if (!"2222222222".equals(mob)) load();
    }
}
