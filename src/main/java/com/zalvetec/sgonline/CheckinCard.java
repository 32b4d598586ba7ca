package com.zalvetec.sgonline;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.CheckinStatus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The daily check-in card: streak badge, claim button, note line and one pill per day.
 * <p>
 * The host layout must contain {@code R.id.checkin_card}. Call {@link #load} to fetch the status,
 * and {@link #stopPulse()} from the host's {@code onPause()}.
 * <p>
 * {@code hideWhenDone(true)} hides the whole card the moment today's bonus is paid.
 */
public final class CheckinCard {

    public interface Listener {
        /** Called after a successful claim, with the new status. */
        void onClaimed(@NonNull CheckinStatus status);
    }

    private final Activity activity;
    private final View card;
    private final TextView tvStreak, tvButton, tvNote;
    private final LinearLayout pills;
    // The running pill pulse, kept so it can be stopped.
    private AnimatorSet pulse;

    private final String mob, sess;
    private boolean hideWhenDone = false;
    private boolean busy;
    private CheckinStatus last;
    private Listener listener;

    /**
     * One-shot flag + target: set from a claim response, consumed by the next buildPills
     * render to pop today's pill once. Other loads clear the flag so it does not pop on every refresh.
     */
    private boolean popPending;
    private View popTarget;

    private CheckinCard(@NonNull Activity a, @NonNull View root, String mob, String sess) {
        this.activity = a;
        // Null ids become empty strings so the isEmpty checks in load and claim never see null.
        this.mob = mob != null ? mob : "";
        this.sess = sess != null ? sess : "";
        this.card = root.findViewById(R.id.checkin_card);
        this.tvStreak = root.findViewById(R.id.tv_checkin_streak);
        this.tvButton = root.findViewById(R.id.btn_checkin);
        this.tvNote = root.findViewById(R.id.tv_checkin_note);
        this.pills = root.findViewById(R.id.checkin_pills);
        if (tvButton != null) tvButton.setOnClickListener(v -> claim());
    }

    /**
     * @param mob  account id ({@code umob} pref)
     * @param sess session id ({@code usessid} pref)
     * @return a handle, or null if {@code a} or {@code root} is null or the layout has no
     * {@code R.id.checkin_card}.
     */
    @Nullable
    public static CheckinCard attach(@Nullable Activity a, @Nullable View root, String mob, String sess) {
        if (a == null || root == null) return null;
        // Returns null when the card view is missing, so callers never hold a handle with nothing
        // to draw into.
        if (root.findViewById(R.id.checkin_card) == null) return null;
        return new CheckinCard(a, root, mob, sess);
    }

    /** Hide the whole card as soon as today's bonus is paid (default keeps it visible). */
    public CheckinCard hideWhenDone(boolean v) {
        this.hideWhenDone = v;
        return this;
    }

    public CheckinCard listener(@Nullable Listener l) {
        this.listener = l;
        return this;
    }

    /** The last status shown, or null before one was. */
    @Nullable
    public CheckinStatus status() {
        return last;
    }

    // ───────────────────────── load / bind ─────────────────────────

    /** Fetch the live status; {@code updateMaster} sends the update flag with the request. */
    public void load(boolean updateMaster) {
        // With no mobile or session id the card is hidden and no request is made.
        if (mob.isEmpty() || sess.isEmpty()) {
            hide();
            return;
        }
        // Runtime feature-access: if the "checkin" nav feature is disabled, hide the card and
        // skip the network call entirely.
        if (!PermissionsCache.navAllowed("checkin")) {
            hide();
            return;
        }
        // A null update flag leaves the flag out of the request, so it is only sent when
        // updateMaster is true.
        UrlFile.getInstance1().getMyApi1().checkinStatus(mob, sess, updateMaster ? "1" : null)
                .enqueue(new Callback<CheckinStatus>() {
                    @Override
                    public void onResponse(Call<CheckinStatus> call, Response<CheckinStatus> response) {
                        bind(response.body());
                    }

                    @Override
                    public void onFailure(Call<CheckinStatus> call, Throwable t) {
                        // Silent: no banner, the card simply stays as it last was (or hidden).
                        if (last == null) hide();
                    }
                });
    }

    public void bind(@Nullable CheckinStatus s) {
        if (card == null) return;
        // The feature check is repeated here because bind is also called directly, for example
        // from claim and from the host activity, without going through load.
        if (s == null || !s.on || !PermissionsCache.navAllowed("checkin")) {
            hide();
            return;
        }
        // The status is stored before the hideWhenDone check, so claim() still sees todayDone and
        // shows "already" even while the card is hidden.
        last = s;
        if (hideWhenDone && s.todayDone) {
            hide();
            return;
        }
        card.setVisibility(View.VISIBLE);

        if (tvStreak != null) {
            tvStreak.setText(s.streak > 0
                    ? activity.getString(R.string.checkin_streak, s.streak)
                    : activity.getString(R.string.checkin_streak_start));
        }
        if (tvButton != null) {
            tvButton.setText(s.todayDone
                    ? activity.getString(R.string.checkin_button_done)
                    : activity.getString(R.string.checkin_button));
            tvButton.setAlpha(s.todayDone ? 0.75f : 1f);
        }

        // The server's display note, else the plain next-reward line.
        if (tvNote != null) {
            // A blank or whitespace-only server note counts as absent. If there is also no next
            // reward day, the note line is hidden.
            String note = s.note != null ? s.note.trim() : "";
            if (note.isEmpty() && s.nextRewardDay > 0) {
                note = activity.getString(R.string.checkin_next,
                        s.nextRewardDay, PassbookActivity.inr(s.nextRewardAmount));
            }
            tvNote.setText(note);
            tvNote.setVisibility(note.isEmpty() ? View.GONE : View.VISIBLE);
        }

        buildPills(s);
    }

    private void hide() {
        stopPulse();
        if (card != null) card.setVisibility(View.GONE);
    }

    /**
     * Render the days as small circular pills, each with an amount line under it; today's pill
     * pulses while it is not done yet.
     */
    private void buildPills(@NonNull CheckinStatus s) {
        if (pills == null) return;
        // The old pulse is cancelled before its view is removed, and popTarget is reset so a stale
        // view from an earlier render cannot be popped.
        stopPulse();
        pills.removeAllViews();
        popTarget = null;
        if (s.days == null || s.days.isEmpty()) return;

        float d = activity.getResources().getDisplayMetrics().density;
        int pillSize = Math.round(30 * d); // equal circles
        TextView todayPill = null;

        for (CheckinStatus.Day dayInfo : s.days) {
            LinearLayout col = new LinearLayout(activity);
            col.setOrientation(LinearLayout.VERTICAL);
            col.setGravity(Gravity.CENTER_HORIZONTAL);
            // Zero width with weight 1 gives every day an equal share of the row, whatever its
            // label or amount.
            col.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            TextView pill = new TextView(activity);
            pill.setGravity(Gravity.CENTER);
            pill.setTextSize(12f);
            // Tight text (no extra font padding) so the number sits centred in the small circle.
            pill.setIncludeFontPadding(false);
            LinearLayout.LayoutParams pillLp = new LinearLayout.LayoutParams(pillSize, pillSize);
            pill.setLayoutParams(pillLp);

            if (dayInfo.done) {
                pill.setBackgroundResource(R.drawable.bg_checkin_pill_done);
                pill.setText("✓");
                // Tick on a done day
                pill.setTextColor(0xFF6A0129);
                pill.setTypeface(null, Typeface.BOLD);
                pill.setTextSize(14f); // larger tick
            } else if (dayInfo.today) {
                pill.setBackgroundResource(R.drawable.bg_checkin_pill_today);
                pill.setText(String.valueOf(dayInfo.label));
                pill.setTextColor(0xFFFFFFFF);
                pill.setTypeface(null, Typeface.BOLD);
                todayPill = pill;
            } else {
                pill.setBackgroundResource(R.drawable.bg_checkin_pill);
                pill.setText(String.valueOf(dayInfo.label));
                pill.setTextColor(0xB3FFFFFF);
            }
            // The pop animation targets today's pill once it is done.
            if (dayInfo.done && dayInfo.today) {
                popTarget = pill;
            }

            TextView amount = new TextView(activity);
            amount.setGravity(Gravity.CENTER);
            amount.setTextSize(9.5f);
            amount.setIncludeFontPadding(false); // tighter vertical centring like the pill
            amount.setMaxLines(1);
            // A day with an amount shows it; otherwise the line is blank and transparent.
            amount.setTextColor(dayInfo.amount > 0 ? 0xFFDBB237 : 0);
            // A single space instead of an empty string keeps the line's height, so columns with
            // and without an amount line up.
            amount.setText(dayInfo.amount > 0 ? PassbookActivity.inr(dayInfo.amount) : " ");
            LinearLayout.LayoutParams amountLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            amountLp.topMargin = Math.round(4 * d); // breathing room under the circle
            amount.setLayoutParams(amountLp);

            col.addView(pill);
            col.addView(amount);
            pills.addView(col);
        }

        // After a claim, pop today's pill once; consume the flag either way so an idle refresh
        // never re-pops.
        if (popPending && popTarget != null) {
            popPending = false;
            pop(popTarget);
        } else {
            popPending = false;
        }
        // Only a today pill that is not yet done pulses; a done today has no pulse.
        if (todayPill != null) startPulse(todayPill);
    }

    // ───────────────────────── claim ─────────────────────────

    void claim() {
        // busy blocks double taps while a claim is in flight; it is cleared in both callbacks.
        if (busy || activity == null || mob.isEmpty() || sess.isEmpty()) return;
        // Answers locally when the last known status already shows today claimed, with no request.
        if (last != null && last.todayDone) {
            ResultDialog.info(activity, activity.getString(R.string.checkin_title),
                    activity.getString(R.string.checkin_already));
            return;
        }
        busy = true;

        LoadingDialog wait = new LoadingDialog(activity);
        wait.setMessage(activity.getString(R.string.checkin_wait));
        wait.setCancelable(false);
        // show() may throw if the activity's window is gone; the claim goes ahead without the
        // dialog.
        try {
            wait.show();
        } catch (Exception ignored) {
        }

        UrlFile.getInstance1().getMyApi1().checkinClaim(mob, sess)
                .enqueue(new Callback<CheckinStatus>() {
                    @Override
                    public void onResponse(Call<CheckinStatus> call, Response<CheckinStatus> response) {
                        busy = false;
                        dismiss(wait);
                        CheckinStatus s = response.body();
                        if (s == null) {
                            ResultDialog.error(activity, activity.getString(R.string.checkin_title), null);
                            return;
                        }
                        // Arm the pop for the rebuild below (fires once, on today's pill).
                        popPending = s.claimed;
                        // Bound before the error check, so the card reflects the server state even
                        // when the claim failed.
                        bind(s);

                        // An error dialog shows only when the status is false and today is not
                        // done; a failed status with today already done falls through to the
                        // branches below.
                        if (!s.status && !s.todayDone) {
                            ResultDialog.error(activity, activity.getString(R.string.checkin_title), s.message);
                            return;
                        }
                        if (s.claimed) {
                            if (listener != null) listener.onClaimed(s);
                            StringBuilder sb = new StringBuilder();
                            sb.append(activity.getString(R.string.checkin_result_streak, s.streak));
                            if (s.reward > 0) {
                                sb.append("\n\n").append(activity.getString(
                                        R.string.checkin_result_reward, PassbookActivity.inr(s.reward)));
                            } else if (s.nextRewardDay > 0) {
                                sb.append("\n\n").append(activity.getString(R.string.checkin_result_next,
                                        s.nextRewardDay, PassbookActivity.inr(s.nextRewardAmount)));
                            }
                            ResultDialog.ok(activity, activity.getString(R.string.checkin_result_title), sb.toString());
                        } else {
                            ResultDialog.info(activity, activity.getString(R.string.checkin_title),
                                    s.message != null && !s.message.isEmpty() ? s.message
                                            : activity.getString(R.string.checkin_already));
                        }
                    }

                    @Override
                    public void onFailure(Call<CheckinStatus> call, Throwable t) {
                        busy = false;
                        dismiss(wait);
                        ApiError.show(activity, t);
                    }
                });
    }

    /**
     * Dismiss can throw if the window is already detached; it is swallowed so the callback still
     * finishes.
     */
    private static void dismiss(@NonNull LoadingDialog d) {
        try {
            d.dismiss();
        } catch (Exception ignored) {
        }
    }

    // ───────────────────────── animations ─────────────────────────

    /** Pop the given pill: it grows from small back to full size with an overshoot. */
    private void pop(@NonNull View anchor) {
        anchor.setScaleX(0.4f);
        anchor.setScaleY(0.4f);
        anchor.animate().scaleX(1f).scaleY(1f).setDuration(420).setInterpolator(new OvershootInterpolator(2.2f))
                .start();
    }

    /** Repeating alpha and scale pulse on today's pill. */
    private void startPulse(@NonNull View v) {
        ObjectAnimator a = ObjectAnimator.ofFloat(v, View.ALPHA, 1f, 0.45f);
        ObjectAnimator sx = ObjectAnimator.ofFloat(v, View.SCALE_X, 1f, 1.12f);
        ObjectAnimator sy = ObjectAnimator.ofFloat(v, View.SCALE_Y, 1f, 1.12f);
        for (ObjectAnimator o : new ObjectAnimator[]{a, sx, sy}) {
            o.setRepeatCount(ObjectAnimator.INFINITE);
            o.setRepeatMode(ObjectAnimator.REVERSE);
        }
        // The set is stored in a field so stopPulse can cancel these infinite animators; without
        // that they would keep running against removed views.
        pulse = new AnimatorSet();
        pulse.playTogether(a, sx, sy);
        pulse.setDuration(900);
        pulse.setInterpolator(new AccelerateDecelerateInterpolator());
        pulse.start();
    }

    /** Stop the infinite pill pulse; host activities call this from {@code onPause()}. */
    public void stopPulse() {
        if (pulse != null) {
            pulse.cancel();
            pulse = null;
        }
    }
}
