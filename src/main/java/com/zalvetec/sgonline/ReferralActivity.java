/*
 * Loads the signed-in user's referral details from the server once, when the screen is created,
 * and draws them on screen. onCreate sets up the toolbar and the copy and share buttons, then
 * calls load. The asynchronous callback in load stores the reply in info, shows or hides the
 * offer-only sections, fills the headline, builds the steps through buildSteps, counts paid and
 * pending friends, and inflates one row per friend. copyReferralCode and share both read info, so
 * they do nothing until a successful reply has arrived. Failed or rejected replies only change the
 * status line.
 */
package com.zalvetec.sgonline;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.ReferralInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The referral screen. When the referral offer is on it shows the user's code, the offer, the
 * "how it works" steps, the progress stats and each friend; otherwise a plain share pitch.
 */
public class ReferralActivity extends AppCompatActivity {

    /**
     * Last accepted reply. It stays null until load's callback accepts a response, and the copy
     * and share buttons return early while it is null.
     */
    private ReferralInfo info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);

        Toolbar toolbar = findViewById(R.id.toolbar_ref);
        toolbar.setNavigationOnClickListener(v -> finish());
        // The height from the layout is captured once, before any insets pass, so each callback
        // adds the status bar to the original value rather than to a height it already grew. For
        // example, 56px plus a 24px bar gives 80px on every pass, not 104px on the second.
        final int toolbarHeight = toolbar.getLayoutParams().height;
        // Lets the toolbar sit under the status bar. The top padding pushes its content below the
        // bar, and the height grows by the same amount so the content keeps its full space.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = toolbarHeight + top;
            v.setLayoutParams(lp);
            // Returning the insets unconsumed leaves them available to other views in the
            // hierarchy.
            return insets;
        });
        // Asks for a new insets pass so the listener runs even if the window has already
        // dispatched its insets.
        ViewCompat.requestApplyInsets(toolbar);

        findViewById(R.id.btn_copy).setOnClickListener(v -> copyReferralCode());
        findViewById(R.id.btn_share).setOnClickListener(v -> share());

        load();
    }

    private void load() {
        // The mobile number and session id saved under umob and usessid identify the user to the
        // referral endpoint. Missing keys are sent as empty strings.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        TextView status = findViewById(R.id.tv_status);
        // Placeholder shown while the request is in flight.
        status.setText("…");
        // Retrofit on Android delivers these callbacks on the main thread, which is why they
        // change views directly.
        UrlFile.getInstance1().getMyApi1()
                .myReferral(sp.getString("umob", ""), sp.getString("usessid", ""))
                .enqueue(new Callback<ReferralInfo>() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onResponse(Call<ReferralInfo> call, Response<ReferralInfo> res) {
                        ReferralInfo in = res.body();
                        // A null body or a false status stops here. The status line shows the
                        // server's message, or a fallback when there is none, and info and the
                        // rest of the screen stay unchanged.
                        if (in == null || !in.status) {
                            status.setText(in != null && in.message != null ? in.message : "No answer from the server");
                            return;
                        }
                        info = in;

                        // The code box, stats, steps and friends list are shown only when the
                        // referral offer is on; the headline and how lines change text either way.
                        ((TextView) findViewById(R.id.tv_code)).setText(
                                in.code != null && !in.code.isEmpty() ? in.code : "—");
                        TextView head = findViewById(R.id.tv_headline);
                        TextView how = findViewById(R.id.tv_how);
                        // One visibility value is applied to every offer-only view, including the
                        // friends heading and its container.
                        int rewardVis = in.on ? View.VISIBLE : View.GONE;
                        for (int id : new int[]{R.id.ref_code_box, R.id.ref_stats, R.id.ref_how_title,
                                R.id.steps, R.id.tv_status, R.id.container}) {
                            View v = findViewById(id);
                            // The null check lets the loop skip an id that the inflated layout
                            // does not contain.
                            if (v != null) v.setVisibility(rewardVis);
                        }
                        // With the offer off, only the generic share pitch is set. Stats, steps
                        // and friend rows are never filled in this case.
                        if (!in.on) {
                            head.setText(getString(R.string.ref_share_head));
                            how.setText(getString(R.string.ref_share_sub));
                            return;
                        }

                        head.setText(getString(R.string.ref_head_on, PassbookActivity.inr(in.bonus)));
                        String sub = getString(R.string.ref_sub_on, PassbookActivity.inr(in.minDeposit));
                        // The friend's own bonus is added after two spaces, and only when it is
                        // positive. Otherwise only the minimum-deposit line is shown.
                        how.setText(in.friendBonus > 0
                                ? sub + "  " + getString(R.string.referral_friend_gets,
                                PassbookActivity.inr(in.friendBonus)) : sub);

                        // The three steps are built from the numbers above.
                        buildSteps(in);

                        // Only friends whose status is exactly "paid" count as paid. Every other
                        // status, null included, counts as pending. Example: five friends with two
                        // paid shows 5 friends and 3 pending.
                        int total = in.friends == null ? 0 : in.friends.size();
                        int paid = 0;
                        if (in.friends != null)
                            for (ReferralInfo.Friend f : in.friends) if ("paid".equals(f.status)) paid++;
                        ((TextView) findViewById(R.id.tv_friends)).setText(String.valueOf(total));
                        ((TextView) findViewById(R.id.tv_earned)).setText(PassbookActivity.inr(in.earned));
                        ((TextView) findViewById(R.id.tv_pending)).setText(String.valueOf(total - paid));

                        LinearLayout box = findViewById(R.id.container);
                        // Clears the rows from any earlier load so they are not added twice.
                        box.removeAllViews();
                        // tv_status also serves as the friends heading, so its styling is switched
                        // on each load: a plain grey note for an empty list, or a bold caps
                        // heading when rows follow.
                        if (total == 0) {
                            status.setAllCaps(false);
                            status.setTextColor(0xFF7C8798);
                            status.setTextSize(13.5f);
                            status.setTypeface(null, Typeface.NORMAL);
                            status.setLetterSpacing(0f);
                            status.setText(getString(R.string.no_friends_yet));
                        } else {
                            // Reinstate the "YOUR FRIENDS" heading styling when friends exist.
                            status.setAllCaps(true);
                            status.setTextColor(0xFF6A0129);
                            status.setTextSize(11.5f);
                            status.setTypeface(null, Typeface.BOLD);
                            status.setLetterSpacing(0.08f);
                            status.setText(getString(R.string.your_friends));
                            android.view.LayoutInflater inflater =
                                    android.view.LayoutInflater.from(ReferralActivity.this);
                            for (ReferralInfo.Friend f : in.friends) {
                            View row = inflater.inflate(R.layout.row_referral_friend, box, false);
                            boolean isPaid = "paid".equals(f.status);
                            // A blank or missing name falls back to a generic friend label, so the
                            // initial taken below always has at least one character.
                            String who = (f.name != null && !f.name.trim().isEmpty())
                                    ? f.name.trim() : getString(R.string.friend);

                            TextView avatar = row.findViewById(R.id.rf_initial);
                            // Takes the first letter of the display name and upper-cases it with
                            // the root locale, so the result does not depend on the device
                            // language.
                            avatar.setText(who.substring(0, 1).toUpperCase(java.util.Locale.ROOT));
                            android.graphics.drawable.Drawable ab = avatar.getBackground();
                            // mutate gives this avatar its own drawable state, so tinting one row
                            // green or gold does not recolour others that share the same
                            // background resource.
                            if (ab instanceof android.graphics.drawable.GradientDrawable) {
                                ((android.graphics.drawable.GradientDrawable) ab.mutate())
                                        .setColor(isPaid ? 0xFF16A34A : 0xFFB8912C);
                            }
                            TextView rName = row.findViewById(R.id.rf_name);
                            rName.setText(who + "  ·  " + f.mobile);
                            ((TextView) row.findViewById(R.id.rf_sub)).setText(isPaid
                                    ? getString(R.string.first_deposit, PassbookActivity.inr(f.depositAmt))
                                    : getString(R.string.registered_not_deposited));
                            TextView rAmt = row.findViewById(R.id.rf_amount);
                            // Paid rows show the bonus with a plus sign in larger green text.
                            // Unpaid rows show a waiting label in smaller gold text.
                            rAmt.setText(isPaid ? "+ " + PassbookActivity.inr(f.bonusAmt)
                                    : getString(R.string.waiting_deposit));
                            rAmt.setTextColor(isPaid ? 0xFF16A34A : 0xFFB8912C);
                            rAmt.setTextSize(isPaid ? 14.5f : 11.5f);
                            box.addView(row);
                        }
                        }
                    }

                    @Override
                    public void onFailure(Call<ReferralInfo> call, Throwable t) {
                        // ApiError turns network or conversion errors into a message for the
                        // status line; info keeps its previous value.
                        status.setText(ApiError.message(ReferralActivity.this, t));
                    }
                });
    }

    /** The three "how it works" lines, built from the offer's numbers. */
    private void buildSteps(ReferralInfo in) {
        LinearLayout box = findViewById(R.id.steps);
        // Clearing first means a second call rebuilds the rows instead of adding to them.
        box.removeAllViews();
        // Only the third step takes numbers: the minimum deposit followed by the bonus, both
        // formatted by PassbookActivity.inr.
        String[] texts = {
                getString(R.string.ref_step_1),
                getString(R.string.ref_step_2),
                getString(R.string.ref_step_3, PassbookActivity.inr(in.minDeposit), PassbookActivity.inr(in.bonus)),
        };
        // Sizes below are dp values multiplied by the screen density. For example, 26dp at density
        // 3.0 gives a 78px badge.
        float d = getResources().getDisplayMetrics().density;
        for (int i = 0; i < texts.length; i++) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The first row has no top margin, so the list starts flush. Later rows are 14dp
            // apart.
            rlp.topMargin = i == 0 ? 0 : Math.round(14 * d);
            row.setLayoutParams(rlp);

            TextView num = new TextView(this);
            num.setText(String.valueOf(i + 1));
            num.setGravity(android.view.Gravity.CENTER);
            num.setTextColor(Color.WHITE);
            num.setTextSize(13f);
            num.setTypeface(null, Typeface.BOLD);
            num.setBackgroundResource(R.drawable.bg_result_badge);
            android.graphics.drawable.Drawable nb = num.getBackground();
            // mutate keeps the colour change local to this badge instead of the shared drawable.
            if (nb instanceof android.graphics.drawable.GradientDrawable) {
                ((android.graphics.drawable.GradientDrawable) nb.mutate()).setColor(0xFF6A0129);
            }
            LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(
                    Math.round(26 * d), Math.round(26 * d));
            nlp.setMarginEnd(Math.round(12 * d));
            num.setLayoutParams(nlp);

            TextView txt = new TextView(this);
            txt.setText(texts[i]);
            txt.setTextColor(0xFF334155);
            txt.setTextSize(13.5f);
            // A width of zero with weight 1 lets the text take all the width left after the badge
            // and wrap within it.
            txt.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            row.addView(num);
            row.addView(txt);
            box.addView(row);
        }
    }

    private void copyReferralCode() {
        // Nothing is copied until a reply with a non-empty code has been loaded.
        if (info == null || info.code == null || info.code.isEmpty()) return;
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("code", info.code));
        Toast.makeText(this, getString(R.string.code_copied), Toast.LENGTH_SHORT).show();
    }

    private void share() {
        // Sharing does nothing before a successful load.
        if (info == null) return;
        // When opted out use the server's app-share text, or the built-in pitch if it's blank;
        // when opted in keep the personalised reward-sharing message.
        String text;
        if (info.on) {
            text = info.shareText;
        } else {
            String custom = info.appShareText;
            text = (custom != null && !custom.trim().isEmpty()) ? info.appShareText
                    : getString(R.string.ref_share_app_text);
        }
        // A null shareText while the offer is on ends the share silently. The off branch always
        // produces text.
        if (text == null) return;
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapping the intent in a chooser shows the share picker with the share title.
        startActivity(Intent.createChooser(i, getString(R.string.share)));
    }
}
