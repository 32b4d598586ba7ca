/*
 * Shows the daily check-in page: a shared CheckinCard at the top, then the reward total and one
 * row per history entry. The load method reads the umob and usessid preferences, requests the
 * check-in status with the update flag "1", and sends the reply both to the card's bind and to
 * this class's bind. Pull-to-refresh and the card's claim listener both call load again. The
 * status label is shared: say styles it as a muted message and heading styles it as the history
 * section title, and each call resets every style property it touches.
 */
package com.zalvetec.sgonline;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.CheckinStatus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Check-in history and reward total.
 * <p>
 * The top card is the shared {@link CheckinCard}; this page adds the total and the full history list.
 */
public class CheckinActivity extends androidx.appcompat.app.AppCompatActivity {

    private LinearLayout history;
    /**
     * The status label holds either a message such as an error, "off" or empty-history notice, or
     * the history heading, depending on which of say or heading ran last.
     */
    private TextView total, status;
    private View totalBox;

    private CheckinCard card;           // the shared card at the top
    private SwipeRefreshLayout swipe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin);

        Toolbar toolbar = findViewById(R.id.toolbar_checkin);
        toolbar.setNavigationOnClickListener(this::onNavClick);
        // Pads the toolbar below the status bar; it has to be set up before the first inset pass.
        applyTopBar(toolbar);

        history = findViewById(R.id.checkin_history);
        total = findViewById(R.id.tv_checkin_total);
        totalBox = findViewById(R.id.checkin_total_box);
        status = findViewById(R.id.tv_checkin_status);
        swipe = findViewById(R.id.checkin_swipe);

        String mob, sess;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mob = pref.getString("umob", "");
        sess = pref.getString("usessid", "");

        // Shared card on top; hideWhenDone stays off so the streak stays in view after today is paid.
        card = CheckinCard.attach(this, findViewById(android.R.id.content), mob, sess);
        // attach returns null when the content view has no checkin_card, so every card call on
        // this page is guarded.
        if (card != null) {
            // The card has already rebound itself with the claim response; reloading refreshes the
            // total and history, which the claim response does not draw here.
            card.listener(claimed -> onRefreshRequested(claimed));
        }

        if (swipe != null) {
            swipe.setOnRefreshListener(() -> load());
        }

        // Runs once on creation; later loads come only from a swipe or a claim.
        load();
    }

    @Override
    public void onPause() {
        // The card's pulse repeats forever, so it is cancelled whenever the page leaves the
        // foreground.
        if (card != null) card.stopPulse();
        super.onPause();
    }

    void onRefreshRequested(CheckinStatus s) {
        load();
    }

    void onNavClick(View view) {
        finish();
    }

    /** Fetch the status with its history and show it. */
    void load() {
        String mob, sess;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mob = pref.getString("umob", "");
        sess = pref.getString("usessid", "");
        // Without both credentials no request is made, but the refresh spinner still has to be
        // stopped or it would keep spinning.
        if (mob == null || mob.isEmpty() || sess == null || sess.isEmpty()) {
            if (swipe != null) swipe.setRefreshing(false);
            return;
        }
        // Same status call the card makes with updateMaster true, except that here the reply also
        // drives the total and history.
        UrlFile.getInstance1().getMyApi1().checkinStatus(mob, sess, "1")
                .enqueue(new Callback<CheckinStatus>() {
                    @Override
                    public void onResponse(Call<CheckinStatus> call, Response<CheckinStatus> response) {
                        // Stops the spinner first, so every path below, including the early
                        // returns, clears it.
                        if (swipe != null) swipe.setRefreshing(false);
                        CheckinStatus s = response.body();
                        // Retrofit gives a null body for a non-2xx reply or an empty body.
                        if (s == null) {
                            say(getString(R.string.notify_error_generic));
                            return;
                        }
                        // Bound before the on check, because the card's bind hides the card itself
                        // when the feature is off.
                        if (card != null) card.bind(s);
                        if (!s.on) {
                            if (totalBox != null) totalBox.setVisibility(View.GONE);
                            if (history != null) history.removeAllViews();
                            say(getString(R.string.checkin_off));
                            return;
                        }
                        bind(s);
                    }

                    @Override
                    public void onFailure(Call<CheckinStatus> call, Throwable t) {
                        if (swipe != null) swipe.setRefreshing(false);
                        say(ApiError.message(CheckinActivity.this, t));
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    private void bind(CheckinStatus s) {
        // The total box shows only for a positive total: 0 hides it, 120 shows it.
        if (totalBox != null) totalBox.setVisibility(s.totalRewards > 0 ? View.VISIBLE : View.GONE);
        if (total != null) total.setText(PassbookActivity.inr(s.totalRewards));

        if (history == null) return;
        history.removeAllViews();
        // A null or empty list leaves the container empty and turns the status label into the
        // empty-history notice instead of a heading.
        if (s.history == null || s.history.isEmpty()) {
            say(getString(R.string.checkin_history_empty));
            return;
        }
        heading();

        // Sizes below are in dp and are scaled to pixels. At density 2.0, padding is 28 px on the
        // sides and 22 px on top and bottom, and the gap between rows is 16 px.
        float d = getResources().getDisplayMetrics().density;
        for (CheckinStatus.Hist h : s.history) {
            // One row per entry: date and streak day on the left, reward on the right.
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundResource(R.drawable.bg_settings_card);
            int p = Math.round(14 * d);
            row.setPadding(p, Math.round(11 * d), p, Math.round(11 * d));
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rp.bottomMargin = Math.round(8 * d);
            row.setLayoutParams(rp);

            LinearLayout left = new LinearLayout(this);
            left.setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 1 lets the left column take the free space, which pushes the
            // reward text to the right edge.
            left.setLayoutParams(new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            TextView date = new TextView(this);
            // Uses the display string when the server sent one, else the raw date.
            date.setText(h.shown != null ? h.shown : h.date);
            date.setTextColor(0xFF334155);
            date.setTextSize(13.5f);
            date.setTypeface(null, Typeface.BOLD);

            TextView day = new TextView(this);
            day.setText(getString(R.string.checkin_row_day, h.streak));
            day.setTextColor(0xFF7C8798);
            day.setTextSize(11.5f);

            left.addView(date);
            left.addView(day);

            TextView right = new TextView(this);
            right.setTextSize(14f);
            right.setTypeface(null, Typeface.BOLD);
            // A positive reward shows as a green "+ amount"; zero or less shows a gold tick
            // instead.
            if (h.reward > 0) {
                right.setText("+ " + PassbookActivity.inr(h.reward));
                right.setTextColor(0xFF16A34A);
            } else {
                right.setText("✓");
                right.setTextColor(0xFFB8912C);
            }

            row.addView(left);
            row.addView(right);
            history.addView(row);
        }
    }

    /** Back to the normal "muted line" status style. */
    private void say(CharSequence msg) {
        if (status == null) return;
        // Every property that heading changes is reset here, so a message shown after a heading
        // does not keep the caps, bold or spacing.
        status.setAllCaps(false);
        status.setTextColor(0xFF7C8798);
        status.setTextSize(13.5f);
        status.setTypeface(null, Typeface.NORMAL);
        status.setLetterSpacing(0f);
        status.setText(msg);
    }

    /** Turn the status label into the section heading. */
    private void heading() {
        if (status == null) return;
        status.setAllCaps(true);
        status.setTextColor(0xFF6A0129);
        status.setTextSize(11.5f);
        status.setTypeface(null, Typeface.BOLD);
        status.setLetterSpacing(0.08f);
        status.setText(getString(R.string.checkin_history));
    }

    private void applyTopBar(Toolbar toolbar) {
        // Captured once, so repeated inset passes set the height to the base plus the inset rather
        // than adding to an already enlarged height.
        final int initialHeight = toolbar.getLayoutParams().height;
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // For example, with a base height of 168 px and a 72 px status bar, the toolbar
            // becomes 240 px tall, with 72 px of top padding.
            lp.height = initialHeight + top;
            v.setLayoutParams(lp);
            return insets;
        });
        // Asks for an inset pass right away, so the listener runs even if insets were already sent
        // out before it was set.
        ViewCompat.requestApplyInsets(toolbar);
    }
}
