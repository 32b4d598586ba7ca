/*
 * Builds the profile screen from cached preferences first, then refreshes it from two server
 * calls. onViewCreated reads the mobile number, session id, name and wallet from default
 * SharedPreferences. It fills the header, builds the action rows and wires the add and withdraw
 * buttons. It then starts the optional check-in request and the profile request. Navigation goes
 * through go, which only acts when the host is a DrawerActivity. Views and the loading dialog are
 * created before the requests start, so the callbacks can update them.
 */
package com.zalvetec.sgonline.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalvetec.sgonline.ApiError;
import com.zalvetec.sgonline.CheckinActivity;
import com.zalvetec.sgonline.DrawerActivity;
import com.zalvetec.sgonline.LoadingDialog;
import com.zalvetec.sgonline.PassbookActivity;
import com.zalvetec.sgonline.PermissionsCache;
import com.zalvetec.sgonline.R;
import com.zalvetec.sgonline.SecurityActivity;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.CheckinStatus;
import com.zalvetec.sgonline.api.response.Profile;

import java.util.Objects;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

/** Profile screen: member card, add/withdraw buttons, check-in summary
 *  and a list of account actions. */
public class ProfileFragment extends Fragment {
    View view;
    /**
     * Default SharedPreferences, read for the keys "umob", "usessid", "uname" and "wallet".
     */
    SharedPreferences settings;

    TextView nameView;
    TextView mobileView;
    TextView userIdView;
    TextView initial;
    ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        hideKeyboard(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Profile");
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/metro.otf");
        settings= PreferenceManager.getDefaultSharedPreferences(getContext());
        // Missing keys default to an empty string; loadCheckin then skips its request when either
        // value is empty.
        String mob = settings.getString("umob","");
        String usessid = settings.getString("usessid","");
        progress = new LoadingDialog(getContext());
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false);
        nameView = view.findViewById(R.id.name);
        nameView.setTypeface(tf);
        mobileView = view.findViewById(R.id.mobile);
        mobileView.setTypeface(tf);
        userIdView = view.findViewById(R.id.user_id);
        userIdView.setTypeface(tf);
        initial = view.findViewById(R.id.prof_initial);
        mobileView.setText("+91 " + mob);
        // The initial comes from the cached name straight away and is replaced once the profile
        // response arrives.
        setInitial(settings.getString("uname", ""));
        buildActions(view);
        view.findViewById(R.id.prof_add).setOnClickListener(v -> openAddPoints(v));
        view.findViewById(R.id.prof_withdraw).setOnClickListener(v -> openWithdrawPoints(v));
        // Long-press the member ID to copy it to the clipboard.
        userIdView.setOnLongClickListener(v -> {
            String id = userIdView.getText().toString();
            // Returning false leaves the long press unconsumed when there is no real ID yet, shown
            // as empty or the dash placeholder.
            if (id.isEmpty() || id.equals("—")) return false;
            ClipboardManager cm = (ClipboardManager)
                    getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("Member ID", id));
            Toast.makeText(getContext(), "Member ID copied", Toast.LENGTH_SHORT).show();
            return true;
        });
        loadCheckin(view, mob, usessid);
        TextView tvWallet = view.findViewById(R.id.tv_profile_wallet);
        if (tvWallet != null) {
            // The cached wallet text is formatted with two decimals and en-IN grouping, e.g.
            // "1234.5" → "₹1,234.50"; text that does not parse is shown raw after the rupee sign.
            String walletRaw = settings.getString("wallet", "0");
            try {
                double walletVal = Double.parseDouble(walletRaw);
                java.text.NumberFormat nf = java.text.NumberFormat.getInstance(new java.util.Locale("en", "IN"));
                nf.setMinimumFractionDigits(2);
                nf.setMaximumFractionDigits(2);
                tvWallet.setText("₹" + nf.format(walletVal));
            } catch (Exception e) { tvWallet.setText("₹" + walletRaw); }
        }
        // Runs after the cached values are shown, so name and member ID stay as laid out until
        // this response succeeds.
        getProfileData(mob, usessid);
    }

    /** Opens the security screen from the Security entry. */
    void openSecurity(View view) { startActivity(new Intent(getContext(), SecurityActivity.class)); }
    /** Hub entries that are themselves a destination (History, Winners…). */
    public void openScreen(int screenId, View view) { go(screenId); }
    void openAddPoints(View view) { go(R.id.nav_addpoints); }
    void openWithdrawPoints(View view) { go(R.id.nav_withdrawpoints); }

    /**
     * Outside a DrawerActivity the add, withdraw and action rows do nothing.
     */
    private void go(int screenId) {
        if (getActivity() instanceof DrawerActivity)
            ((DrawerActivity) getActivity()).displaySelectedScreen(screenId);
    }

    void openCheckin(View view) {
        startActivity(new Intent(getContext(), CheckinActivity.class));
    }

    /** Show today's check-in status + the member's streak/total/last-5
     *  on the profile. Purely informational; tapping opens the full flow. */
    private void loadCheckin(View view, String mob, String usessid) {
        // No request is made without both a mobile number and a session id, or when check-in is
        // not allowed in PermissionsCache.
        if (mob == null || mob.isEmpty() || usessid == null || usessid.isEmpty()) return;
        if (!PermissionsCache.navAllowed("checkin")) return;
        UrlFile.getInstance1().getMyApi1().checkinStatus(mob, usessid, "1").enqueue(new Callback<CheckinStatus>() {
            @Override
            public void onFailure(Call<CheckinStatus> call, Throwable error) {
                // Non-critical: the card just stays hidden.
            }

            @Override
            public void onResponse(Call<CheckinStatus> call, Response<CheckinStatus> response) {
                // The response can arrive after the fragment is detached; binding then would touch
                // a view that is no longer shown.
                if (!isAdded()) return;
                CheckinStatus cs = response.body();
                if (cs == null || !cs.on) return; // feature off → card stays hidden
                bindCheckin(view, cs);
            }
        });
    }

    private void buildActions(View view) {
        ViewGroup host = view.findViewById(R.id.prof_actions);
        if (host == null) return;
        // Clearing first keeps the rows from doubling if this runs again on the same view.
        host.removeAllViews();
        // {navId or 0 for Security, icon, accent}
        final int[][] items = {
            { R.id.nav_history,     R.drawable.ic_history,                        0xFF6A0129 },
            { R.id.nav_winners,     R.drawable.ic_trophy,                         0xFFB8912C },
            { R.id.nav_transaction, R.drawable.ic_receipt,                        0xFF0F5047 },
            { R.id.nav_bank,        R.drawable.ic_baseline_account_balance_24,    0xFF1565C0 },
            { R.id.nav_rate,        R.drawable.ic_percent,                        0xFFC0392B },
            { 0,                    R.drawable.ic_lock_shield,                    0xFF4A148C }
        };
        // Labels are indexed in step with items, so both arrays must keep the same length and
        // order.
        final String[] labels = {
            getString(R.string.bid_history),
            getString(R.string.my_winning),
            getString(R.string.account_statement_2),
            getString(R.string.bank_details),
            getString(R.string.rate_chart),
            getString(R.string.profile_security)
        };
        LayoutInflater inf = LayoutInflater.from(getContext());
        for (int i = 0; i < items.length; i++) {
            View row = inf.inflate(R.layout.row_profile_action, host, false);
            ImageView icon = row.findViewById(R.id.pa_icon);
icon.setImageResource(items[i][1]);
icon.setColorFilter(items[i][2]);
// The icon background keeps the accent's RGB but swaps its alpha for 0x1F, about 12% opacity:
// 0xFF6A0129 becomes 0x1F6A0129, a faint tint behind the solid icon.
icon.getBackground().setColorFilter(
new android.graphics.PorterDuffColorFilter((items[i][2] & 0x00FFFFFF) | 0x1F000000, android.graphics.PorterDuff.Mode.SRC_IN));

            ((TextView) row.findViewById(R.id.pa_label)).setText(labels[i]);
            final int nav = items[i][0];
            // A nav id of 0 marks the Security row, which opens its own activity instead of a
            // drawer screen.
            if (nav == 0) {
                row.setOnClickListener(v -> openSecurity(v));
            } else {
                row.setOnClickListener(v -> openScreen(nav, v));
            }
            host.addView(row);
        }
    }

    private void bindCheckin(View view, CheckinStatus cs) {
        View head = view.findViewById(R.id.tv_profile_checkin_label);
        View card = view.findViewById(R.id.card_profile_checkin);
        TextView streakTv = view.findViewById(R.id.tv_profile_checkin_streak);
        TextView subTv = view.findViewById(R.id.tv_profile_checkin_sub);
        TextView allTv = view.findViewById(R.id.tv_profile_checkin_all);
        LinearLayout histWrap = view.findViewById(R.id.profile_checkin_history);
        // Without these three views the card cannot be shown, so it stays hidden.
        if (card == null || streakTv == null || histWrap == null) return;
        head.setVisibility(View.VISIBLE);
        card.setVisibility(View.VISIBLE);
        // A streak of 0 or less shows the start message instead of a count.
        streakTv.setText(cs.streak > 0
                ? getString(R.string.checkin_streak, cs.streak)
                : getString(R.string.checkin_streak_start));
        // Whether today is done picks the message, and the total rewards are formatted by
        // PassbookActivity.inr either way.
        subTv.setText(getString(cs.todayDone ? R.string.checkin_profile_done : R.string.checkin_profile_todo,
                PassbookActivity.inr(cs.totalRewards)));
        allTv.setOnClickListener(v -> openCheckin(v));
        // Last 5 claims — three text columns.
        histWrap.removeAllViews();
        // The density turns dp into pixels, e.g. 7dp at density 2.0 is 14px of padding.
        float d = getResources().getDisplayMetrics().density;
        if (cs.history == null || cs.history.isEmpty()) {
            TextView empty = new TextView(getContext());
            empty.setText(R.string.checkin_history_empty);
            empty.setTextColor(0xFF837868);
            empty.setTextSize(12.5f);
            histWrap.addView(empty);
            return;
        }
        int shown = 0;
        for (CheckinStatus.Hist h : cs.history) {
            // The check runs before the increment, so entries 0 through 4 are drawn and the sixth
            // stops the loop: five rows at most.
            if (shown++ >= 5) break;
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, Math.round(7 * d), 0, Math.round(7 * d));
            TextView dc = new TextView(getContext());
            // The display text is preferred, falling back to the raw date; width 0 with weight 1
            // lets this column take the leftover width.
            dc.setText(h.shown != null ? h.shown : h.date);
            dc.setTextColor(0xFF334155);
            dc.setTextSize(13f);
            dc.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            TextView dv = new TextView(getContext());
            dv.setText(getString(R.string.checkin_row_day, h.streak));
            dv.setTextColor(0xFF837868);
            dv.setTextSize(12f);
            dv.setPadding(0, 0, Math.round(12 * d), 0);
            TextView rw = new TextView(getContext());
            // A positive reward shows "+" and the amount in green; otherwise a check mark is shown
            // in the accent color.
            rw.setText(h.reward > 0 ? "+" + PassbookActivity.inr(h.reward) : "✓");
            rw.setTextColor(h.reward > 0 ? 0xFF1E9E56 : 0xFF6A0129);
            rw.setTextSize(13f);
            rw.setTypeface(null, android.graphics.Typeface.BOLD);
            row.addView(dc);
            row.addView(dv);
            row.addView(rw);
            histWrap.addView(row);
        }
    }

    /** Avatar initial from the member's name. */
    private void setInitial(String name) {
        if (initial == null) return;
        // Null or blank names show "?"; otherwise the first character is uppercased with the root
        // locale, e.g. " xyz" → "X".
        String clean = name == null ? "" : name.trim();
        initial.setText(clean.isEmpty() ? "?"
                : clean.substring(0, 1).toUpperCase(java.util.Locale.ROOT));
    }

    private void getProfileData(String mob, String usessid) {
        // The dialog is dismissed in the failure path, for a null body and for status "true" or
        // "false".
        progress.show();
        UrlFile.getInstance1().getMyApi1().sendProfile(mob, usessid).enqueue(new Callback<Profile>() {
            @Override
            public void onFailure(Call<Profile> call, Throwable error) {
                // String.valueOf keeps a null message from being passed to Log.e.
                Log.e("error", String.valueOf(error.getMessage()));
                progress.dismiss();
                if (!isAdded()) return;
                ApiError.show(getActivity(), error);
            }

            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {
                Profile pro_list = response.body();
                if (pro_list == null) {
                    progress.dismiss();
                    return;
                }

                // Objects.equals tolerates a null status, which matches neither branch.
                if (Objects.equals(pro_list.getStatus(), "true")) {
                    progress.dismiss();
                    nameView.setText(pro_list.getName());
                    setInitial(pro_list.getName());
                    mobileView.setText("+91 " + mob);
                    userIdView.setText(pro_list.getDiv_id());
                }else if (Objects.equals(pro_list.getStatus(), "false")){
                    progress.dismiss();
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), pro_list.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same as NoticeFragment.hideKeyboard: with no focused view, a new unattached View supplies
     * the window token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
