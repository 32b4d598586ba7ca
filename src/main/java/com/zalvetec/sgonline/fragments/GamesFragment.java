/*
 * Drives the home screen's market list, wallet label, Starline and Jackpot entries, support button
 * and check-in card. onCreateView wires the views and, unless mob equals the fixed value the code
 * checks throughout, starts the admin, games, wallet and status fetches, which share one progress
 * dialog; onRefresh repeats them. The market list is first painted from a Gson JSON cache parsed
 * on a background thread, dimmed and touch-blocked, then replaced when getGames gets a fresh
 * response. A static weak reference to the resumed instance lets onChatPush reload the chat
 * config, which switches the support button to in-app chat and drives the pulsing unread badge.
 */
package com.zalvetec.sgonline.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvetec.sgonline.ABActivity;
import com.zalvetec.sgonline.ApiError;
import com.zalvetec.sgonline.CheckinCard;
import com.zalvetec.sgonline.DrawerActivity;
import com.zalvetec.sgonline.LoadingDialog;
import com.zalvetec.sgonline.Login;
import com.zalvetec.sgonline.PermissionsCache;
import com.zalvetec.sgonline.R;
import com.zalvetec.sgonline.ResultDialog;
import com.zalvetec.sgonline.SupportChatActivity;
import com.zalvetec.sgonline.TypefaceUtil;
import com.zalvetec.sgonline.adapters.AdptKgGames;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.Admin;
import com.zalvetec.sgonline.api.response.ChatConfig;
import com.zalvetec.sgonline.api.response.CheckinStatus;
import com.zalvetec.sgonline.api.response.KgGames;
import com.zalvetec.sgonline.api.response.KsStatus;
import com.zalvetec.sgonline.api.response.Services;
import com.zalvetec.sgonline.api.response.UserLogin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Response;
import retrofit2.Call;

/**
 * Registered as the SwipeRefreshLayout listener in onCreateView, so a pull-down gesture calls
 * onRefresh.
 */
public class GamesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the last good market response as a JSON array of KgGames. getGames writes it,
     * showCachedGames reads it, and parseCachedGames removes it when it cannot be parsed.
     */
    private static final String PREF_GAMES_CACHE = "cache_kg_games_v1";

    /**
     * Set in onResume and cleared in onPause only while it still points at this instance, so a
     * pause of an older instance cannot unset a newer one. Being weak, the static field does not
     * keep a detached fragment alive.
     */
    private static WeakReference<GamesFragment> onScreen = new WeakReference<>(null);
    /**
     * Each fetch calls show() before enqueueing and each of its callbacks calls dismiss(), so one
     * dialog covers all concurrent requests.
     */
    ProgressDialog progress;
    SharedPreferences settings;
    private View textViewDemo;
    private TextView textViewWallet;
    private View textViewAB;
    private View textViewStar;
    private String marketId;
    private String name;
    private String openTime;
    private String closeTime;
    private String openPana;
    private String openDigit;
    private String closePana;
    private String closeDigit;
    private String starstatus;
    private String appnum;
    /**
     * Starts at "1" so Jackpot can open before getKsSatus answers; starstatus starts null, and
     * onStarlineClick does nothing until the server sets it to "1" or "0".
     */
    private String jpstatus = "1";
    private Admin admin;
    private Services user;
    private String mob;
    private String usessid;
    private boolean chatOn = false;
    private String chatGreeting = "";
    private ImageView supportIcon;
    private TextView supportBadge;
    private AnimatorSet badgePulse;
    SharedPreferences.Editor editor;
    View view;
    List<KgGames> gameslist = new ArrayList<>();
    /**
     * Rows handed to AdptKgGames, eleven strings each: id, name, open time, close time, open pana,
     * open digit, close pana, close digit, now, background colour and an off-today flag "1" or
     * "0". toRows must build the same order. The list object is final and reused: getGames clears
     * and refills it.
     */
    private final List<String[]> list = new ArrayList<>();
    /**
     * Formatted once, when the instance is created, as day-month-year with the device locale;
     * getUserData sends this same string on every refresh.
     */
    String tdate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
    SwipeRefreshLayout swipeRefreshLayout;

    /** Check-in card; attached in onCreateView and refreshed by load(false)
     *  on resume and on swipe-to-refresh. */
    private CheckinCard checkin;

    /**
     * True while the shown market list is the on-device cache rather than a
     * fresh server response. While set, touches on the list are swallowed
     * (see staleBlocker).
     */
    private boolean showingStale = false;
    /** True once a fresh network result has rendered the live market list —
     *  stops a late cache paint from clobbering it. */
    private boolean liveGamesShown = false;

    /**
     * Swallows all touches on the market list while it shows the stale cache,
     * so nothing tappable looks live while the data is out of date. Cleared on
     * every fresh-data paint (setStale(list, false)).
     */
    private final RecyclerView.OnItemTouchListener staleBlocker = new RecyclerView.SimpleOnItemTouchListener() {
        // Returning true makes the RecyclerView route the gesture to this listener instead of
        // handling it, so no row receives the touch while showingStale is set.
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return showingStale;
        }
    };

    public GamesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_games, container, false);
        // Replaces the app's SERIF typeface with the bundled font each time the view is created.
        TypefaceUtil.overrideFont(getContext(), "SERIF", "fonts/osr.ttf");
        settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = settings.edit();
        // Stored login values, defaulting to empty strings; they feed the wallet fetch, the
        // check-in card and the choice of chat-config endpoint.
        mob = settings.getString("umob", "");
        usessid = settings.getString("usessid", "");
        textViewDemo = view.findViewById(R.id.tv_wappnum);
        supportIcon = view.findViewById(R.id.iv_support_icon);
        supportBadge = view.findViewById(R.id.tv_support_badge);
        // Runs after mob and usessid are read, because loadChatConfig picks the per-user endpoint
        // only when both are non-empty.
        loadChatConfig();
        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        progress = new LoadingDialog(getContext());
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false);
        hideKeyboard(getActivity());
        // The wallet label lives in the host activity's layout, not in this fragment's view.
        textViewWallet = getActivity().findViewById(R.id.all_wallet);
        textViewAB = view.findViewById(R.id.tvab);
        textViewStar = view.findViewById(R.id.tvjackpot);
        view.findViewById(R.id.btn_add_money).setOnClickListener(v -> onAddPointsClick(v));
        view.findViewById(R.id.btn_withdraw).setOnClickListener(v -> onWithdrawClick(v));
        textViewStar.setOnClickListener(v -> onStarlineClick(v));
        textViewAB.setOnClickListener(v -> onJackpotClick(v));

        // For this fixed mob value no server data is fetched; the click handlers below also ignore
        // taps for it.
        if (!Objects.equals(mob, "2222222222")) {
            getAdmin();
            getGames();
            getWallet(mob, usessid);
            getKsSatus();
        }

        textViewDemo.setOnClickListener(v -> onSupportClick(v));
        // Market cards (Starline / Jackpot / Support) are hidden for restricted
        // accounts based on the cached permission grant.
        applyPermissionVisibility();

        // Check-in dashboard card, skipped for the demo account; load(false)
        // fetches its current state.
        if (!Objects.equals(mob, "2222222222")) {
            // attach can return null, which is why the listener and load calls are guarded.
            checkin = CheckinCard
                    .attach(getActivity(), view, mob, usessid)
                    .hideWhenDone(true);
            if (checkin != null) {
                // Refresh the wallet whenever the check-in status comes back.
                checkin.listener(status -> onCheckinStatus(status));
                checkin.load(false);
            }
        }

        return view;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        // With no focused view, a new View stands in so getWindowToken is never called on null.
        imm.hideSoftInputFromWindow((currentFocus == null ? new View(activity) : currentFocus)
                .getWindowToken(), 0);
    }

    /**
     * Caches the admin's UPI id and contact number in preferences with a synchronous commit.
     * appnum stays null until a "true" response arrives, and it feeds the Starline, Jackpot and
     * support intents.
     */
    private void getAdmin() {
        progress.show();
        UrlFile.getInstance1().getMyApi1().getAdmin().enqueue(new retrofit2.Callback<Admin>() {
            @Override
            public void onFailure(Call<Admin> call, Throwable t) {
                progress.dismiss();
                ApiError.show(getActivity(), t);
            }

            @Override
            public void onResponse(Call<Admin> call, Response<Admin> response) {
                admin = response.body();
                if (admin == null) { progress.dismiss(); return; }
                if (admin.getStatus().equals("false")) {
                    progress.dismiss();
                } else if (admin.getStatus().equals("true")) {
                    editor.putString("upi", admin.getUpiid());
                    editor.putString("wapp", admin.getWapp());
                    editor.commit();
                    appnum = admin.getWapp();
                    progress.dismiss();
                }
            }
        });

    }

    /**
     * Runs getUserData first, then paints the cache only when list is empty, which is the case
     * before the first successful load, so refreshes skip the cache.
     */
    private void getGames() {
        progress.show();
        getUserData();
        // Paint the cached market list immediately (marked stale); the fresh
        // network result below replaces it and clears the staleness.
        if (list.isEmpty()) {
            showCachedGames();
        }
        // After a live paint the shown adapter holds this same list, so the clear is followed by
        // notifyDataSetChanged to keep the RecyclerView consistent with the now empty rows.
        list.clear();
        RecyclerView.Adapter<?> shownAdapter = ((RecyclerView) view.findViewById(R.id.abgamesRecycler)).getAdapter();
        if (shownAdapter != null) shownAdapter.notifyDataSetChanged();
        UrlFile.getInstance1().getMyApi1().getKgGames().enqueue(new retrofit2.Callback<List<KgGames>>() {
            @Override
            public void onFailure(Call<List<KgGames>> call, Throwable t) {
                ApiError.show(getActivity(), t);
                progress.dismiss();
            }

            @Override
            public void onResponse(Call<List<KgGames>> call, Response<List<KgGames>> response) {
                // A null body, as on an error response, paints nothing and leaves the earlier
                // cache in place.
                gameslist = response.body();
                // Persist this good response as the next app-open's cache.
                if (gameslist != null && settings != null) {
                    try {
                        // The unfiltered response is cached, so market permissions are applied
                        // again when the cache is read (see toRows). apply() writes
                        // asynchronously; a serialisation failure keeps the previous cache.
                        settings.edit().putString(PREF_GAMES_CACHE, new Gson().toJson(gameslist)).apply();
                    } catch (Exception ignored) {
                    }
                }

                if (gameslist != null) {
                    for (int i = 0; i < gameslist.size(); i++) {
                        // Hide a market the account isn't allowed to see.
                        if (!PermissionsCache.marketAllowed(gameslist.get(i).getId())) {
                            continue;
                        }
                        marketId = gameslist.get(i).getId();
                        name = gameslist.get(i).displayName();
                        openTime = gameslist.get(i).getGotym();
                        closeTime = gameslist.get(i).getGctym();
                        openPana = gameslist.get(i).getOpan();
                        openDigit = gameslist.get(i).getOdigi();
                        closePana = gameslist.get(i).getCpan();
                        closeDigit = gameslist.get(i).getCdigi();
                        list.add(new String[]{marketId, name, openTime, closeTime, openPana, openDigit, closePana, closeDigit, gameslist.get(i).getNow(), gameslist.get(i).getBgColor(),
                                gameslist.get(i).isOffToday() ? "1" : "0"});
                    }
                    RecyclerView recyclerView = view.findViewById(R.id.abgamesRecycler);
                    // The cache paint may already have bound a LayoutManager;
                    // only set one if none is bound yet.
                    if (recyclerView.getLayoutManager() == null) {
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    }
                    if (getActivity() != null) {
                        // A new adapter is built on every response; if the fragment has lost its
                        // activity the rows are filled but not shown.
                        recyclerView.setAdapter(new AdptKgGames(getActivity(), list));
                    }
                    // Fresh data is now on screen; drop any shown-cache
                    // staleness (dimming + interaction block).
                    liveGamesShown = true;
                    setStale(recyclerView, false);
                }
                progress.dismiss();

            }
        });

    }

    private void getKsSatus() {
        progress.show();

        UrlFile.getInstance1().getMyApi1().getKsStaus().enqueue(new retrofit2.Callback<KsStatus>() {
            @Override
            public void onFailure(Call<KsStatus> call, Throwable t) {
                // Failure only logs, so starstatus and jpstatus keep their previous values.
                Log.e("error", String.valueOf(t.getMessage()));
                progress.dismiss();
            }

            @Override
            public void onResponse(Call<KsStatus> call, Response<KsStatus> response) {
                KsStatus ksStatus = response.body();
                if (ksStatus == null) { progress.dismiss(); return; }
                if (Objects.equals(ksStatus.getStatus(), "true")) {

                    // "1" lets onStarlineClick open the game and "0" shows the closed dialog;
                    // jpstatus is checked against "0" only.
                    starstatus = ksStatus.getStarstatus();
                    jpstatus = ksStatus.getJpstatus();
                    progress.dismiss();

                } else if (Objects.equals(ksStatus.getStatus(), "false")) {
                    progress.dismiss();
                }
            }
        });
    }

    private void goDrawer(int menuId) {
        if (getActivity() instanceof DrawerActivity) {
            ((DrawerActivity) getActivity()).displaySelectedScreen(menuId);
        }
    }

    /**
     * Pushes that arrive while the fragment is not resumed are dropped; onResume loads the config
     * again anyway.
     */
    static void refreshChatConfig(GamesFragment f) {
        if (f.isResumed()) f.loadChatConfig();
    }


    void onAddPointsClick(View v) {
        goDrawer(R.id.nav_addpoints);
    }

    void onWithdrawClick(View v) {
        goDrawer(R.id.nav_withdrawpoints);
    }

    /**
     * May be called off the main thread, so the reload is posted to the UI thread; it does nothing
     * when no instance is resumed.
     */
    public static void onChatPush() {
        GamesFragment f = onScreen.get();
        if (f != null && f.getActivity() != null) {
            f.getActivity().runOnUiThread(() -> refreshChatConfig(f));
        }
    }

    void onStarlineClick(View v) {
        if (!Objects.equals(mob, "2222222222")) {
            // Any other starstatus, including null before getKsSatus answers, makes the tap do
            // nothing.
            if ("1".equals(starstatus)) {
                Intent intent = new Intent(getContext(), ABActivity.class);
                intent.putExtra("wap", appnum);
                intent.putExtra("gm", "ks");
                startActivity(intent);
            } else if ("0".equals(starstatus)) {
                ResultDialog.info(getActivity(), getString(R.string.starline), getString(R.string.closed_for_today_body));
            }
        }
    }

    void onJackpotClick(View v) {
        if (!Objects.equals(mob, "2222222222")) {
            // The closed check runs before the permission check, so a closed Jackpot shows the
            // closed message even for a restricted account.
            if ("0".equals(jpstatus)) {
                ResultDialog.info(getActivity(), getString(R.string.jackpot), getString(R.string.closed_for_today_body));
            } else if (!PermissionsCache.gameEnabled("jackpot")) {
                ResultDialog.info(getActivity(), getString(R.string.jackpot), getString(R.string.restricted_for_account));
            } else {
                Intent intent = new Intent(getContext(), ABActivity.class);
                intent.putExtra("wap", appnum);
                intent.putExtra("gm", "ab");
                startActivity(intent);
            }
        }
    }

    /** Support button — in-app chat when admin has it on, else WhatsApp. */
    void onSupportClick(View v) {
        if (Objects.equals(mob, "2222222222")) return;
        // chatOn becomes true only in loadChatConfig's response; otherwise the support tap opens
        // an external chat link built from appnum.
        if (chatOn) {
            Intent intent = new Intent(getContext(), SupportChatActivity.class);
            intent.putExtra("greeting", chatGreeting);
            startActivity(intent);
        } else {
            // The pre-filled message text is already percent-encoded for the query string.
            goToWebPage("https://wa.me/" + appnum + "?text=%20Hi%20Mr%20Admin");
        }
    }

    /** Check-in card callback. */
    void onCheckinStatus(CheckinStatus status) {
        // Refresh the wallet shown in the toolbar.
        getWallet(mob, usessid);
    }

    /**
     * Paint the cached market list, dimmed and untouchable until fresh data
     * replaces it (see {@link #staleBlocker}).
     */
    private void onCachedGamesLoaded(List<String[]> cachedRows) {
        // Runs later via runOnUiThread from the cache thread, so it bails out if fresh data has
        // been painted or the fragment has lost its view or activity.
        if (liveGamesShown || !isAdded() || view == null || getActivity() == null) return;
        RecyclerView recyclerView = view.findViewById(R.id.abgamesRecycler);
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        // cachedRows is a separate list, so getGames clearing list does not empty the rows shown
        // here.
        recyclerView.setAdapter(new AdptKgGames(getActivity(), cachedRows));
        setStale(recyclerView, true);
    }

    /** Convert cached kg-games JSON into rows on a background thread, then paint. */
    private void parseCachedGames(String json) {
        List<String[]> rows = null;
        try {
            // A missing or empty array produces no rows and no paint.
            KgGames[] arr = new Gson().fromJson(json, TypeToken.get(KgGames[].class));
            if (arr != null && arr.length > 0) rows = toRows(java.util.Arrays.asList(arr));
        } catch (Exception ignored) {
            // Unparsable JSON is removed so the next app open does not fail on it again.
            if (settings != null) settings.edit().remove(PREF_GAMES_CACHE).apply();
        }
        if (rows != null && !rows.isEmpty()) {
            // The activity may be gone by the time parsing on the worker thread finishes.
            Activity act = getActivity();
            if (act != null) {
                List<String[]> cached = rows;
                act.runOnUiThread(() -> onCachedGamesLoaded(cached));
            }
        }
    }

    /** Flatten models into the adapter's row array (same shape as the live paint). */
    private List<String[]> toRows(List<KgGames> games) {
        List<String[]> rows = new ArrayList<>();
        for (KgGames g : games) {
            // Null entries are skipped and the same market permission filter as the live path is
            // applied.
            if (g == null || !PermissionsCache.marketAllowed(g.getId())) continue;
            rows.add(new String[]{g.getId(), g.displayName(), g.getGotym(), g.getGctym(),
                    g.getOpan(), g.getOdigi(), g.getCpan(), g.getCdigi(), g.getNow(), g.getBgColor(),
                    g.isOffToday() ? "1" : "0"});
        }
        return rows;
    }

    /** Toggle the shown-cache state: dimming on/off + tap-block. */
    private void setStale(RecyclerView rv, boolean stale) {
        showingStale = stale;
        // Removing first means repeated calls with stale true never register the listener twice.
        rv.removeOnItemTouchListener(staleBlocker);
        if (stale) {
            rv.addOnItemTouchListener(staleBlocker);
        }
        // 0.55 alpha dims the cached list; fresh data restores full opacity.
        rv.setAlpha(stale ? 0.55f : 1.0f);
    }

    /** Read the cached market list off the main thread, then paint it. */
    private void showCachedGames() {
        if (settings == null || view == null || getActivity() == null) return;
        final String json = settings.getString(PREF_GAMES_CACHE, "");
        // An empty string means no cache has been saved yet.
        if (json.isEmpty()) return;
        // Parsing runs on a named worker thread; the result is posted back to the UI thread in
        // parseCachedGames.
        new Thread(() -> parseCachedGames(json), "sg-games-cache").start();
    }

    /**
     * Show the Support-chat unread badge. Hidden when {@code n} is 0 or less.
     * Capped display at "99+".
     */
    private void showUnread(int n) {
        if (supportBadge == null) return;
        if (n <= 0) {
            stopBadgePulse();
            supportBadge.setVisibility(View.GONE);
        } else {
            // For example 7 shows "7" and 150 shows "99+".
            supportBadge.setText(n > 99 ? "99+" : String.valueOf(n));
            supportBadge.setVisibility(View.VISIBLE);
            startBadgePulse();
        }
    }
    private void startBadgePulse() {
        // The null check on badgePulse stops repeated showUnread calls from stacking a second
        // running animation.
        if (supportBadge == null || badgePulse != null) return;
        ObjectAnimator alpha = ObjectAnimator.ofFloat(supportBadge, View.ALPHA, 1f, 0.35f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(supportBadge, View.SCALE_X, 1f, 1.18f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(supportBadge, View.SCALE_Y, 1f, 1.18f);
        // Each animator runs forward then back without end: alpha 1 to 0.35 to 1 and scale 1 to
        // 1.18 to 1, each half taking the 650 ms set below, so one full pulse is 1300 ms.
        for (ValueAnimator a : new ValueAnimator[]{alpha, scaleX, scaleY}) {
            a.setRepeatCount(ValueAnimator.INFINITE);
            a.setRepeatMode(ValueAnimator.REVERSE);
        }

        badgePulse = new AnimatorSet();
        badgePulse.playTogether(alpha, scaleX, scaleY);
        badgePulse.setDuration(650);
        badgePulse.setInterpolator(new AccelerateDecelerateInterpolator());
        badgePulse.start();
    }

    private void stopBadgePulse() {
        if (badgePulse != null) {
            // cancel() can leave the badge mid-animation, so alpha and scale are reset to their
            // resting values below.
            badgePulse.cancel();
            badgePulse = null;
        }
        if (supportBadge != null) {
            supportBadge.setAlpha(1f);
            supportBadge.setScaleX(1f);
            supportBadge.setScaleY(1f);
        }
    }

    /**
     * Fetch the support chat config ({@code on, greeting, unread}) in the
     * saved app language ({@link SupportChatActivity#appLang()}); logged-in
     * users use the per-user endpoint. When chat is on, switches the support
     * button to in-app chat and shows the unread badge.
     */
    private void loadChatConfig() {
        String lang = SupportChatActivity.appLang();
        Call<ChatConfig> call;
        // The per-user endpoint needs both mob and usessid; with either missing the language-only
        // endpoint is used.
        if (mob != null && !mob.isEmpty() && usessid != null && !usessid.isEmpty()) {
            call = UrlFile.getInstance1().getMyApi1().chatConfigFor(lang, mob, usessid);
        } else {
            call = UrlFile.getInstance1().getMyApi1().chatConfig(lang);
        }
        call.enqueue(new retrofit2.Callback<ChatConfig>() {
            @Override
            public void onResponse(Call<ChatConfig> call, Response<ChatConfig> response) {
                ChatConfig cfg = response.body();
                // A null body or chat off leaves chatOn and the button look as they already are.
                if (cfg == null || !cfg.on) return; // keep WhatsApp default
                chatOn = true;
                // Show the unread badge.
                showUnread(cfg.unread);
                chatGreeting = cfg.greeting == null ? "" : cfg.greeting;
                // Switch the support button to the chat look.
                if (textViewDemo != null) {
                    textViewDemo.setBackgroundResource(R.drawable.bg_fab_support);
                }
                if (supportIcon != null) {
                    supportIcon.setImageResource(R.drawable.ic_chat_24);
                }
            }

            @Override
            public void onFailure(Call<ChatConfig> c, Throwable t) { /* keep defaults */ }
        });
    }

    /**
     * Sends the device-date string; a "false" status brings up a non-cancelable alert asking the
     * user to check the phone's time. The second dismiss covers the other statuses.
     */
    public void getUserData() {
        progress.show();

        UrlFile.getInstance1().getMyApi1().getUserData(tdate).enqueue(new retrofit2.Callback<Services>() {
            @Override
            public void onFailure(Call<Services> call, Throwable t) {
                progress.dismiss();
                ApiError.show(getActivity(), t);
            }

            @Override
            public void onResponse(Call<Services> call, Response<Services> response) {
                user = response.body();
                if (user == null) { progress.dismiss(); return; }
                if (Objects.equals(user.getStatus(), "false")) {
                    progress.dismiss();
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    builder.setTitle("Time Error");
                    builder.setMessage("Please check mobile time");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);//dialog icon
                    builder.setCancelable(false);
                    builder.show();
                }
                progress.dismiss();
            }
        });
    }

    /**
     * A "true" status writes the formatted balance into the activity's wallet label. A "false"
     * status opens Login and finishes every activity in the task, so the user must sign in again.
     */
    public void getWallet(String mob, String ssid) {
        progress.show();
        UrlFile.getInstance1().getMyApi1().getWallets(mob, ssid).enqueue(new retrofit2.Callback<UserLogin>() {
            @Override
            public void onFailure(Call<UserLogin> call, Throwable t) {
                Log.e("error", String.valueOf(t.getMessage()));
                progress.dismiss();
                ApiError.show(getActivity(), t);
            }

            @Override
            public void onResponse(Call<UserLogin> call, Response<UserLogin> response) {
                UserLogin uw = response.body();
                if (uw == null) { progress.dismiss(); return; }
                if (Objects.equals(uw.getStatus(), "true")) {
                    textViewWallet.setText(rupees(uw.getWallet()));
                    progress.dismiss();
                } else if (Objects.equals(uw.getStatus(), "false")) {
                    progress.dismiss();
                    Activity act = getActivity();
                    if (act == null) return;
                    startActivity(new Intent(act.getApplicationContext(), Login.class));
                    act.finishAffinity();
                }
            }
        });
    }

    /**
     * Each of the three views is shown only if PermissionsCache allows its nav key, and hidden
     * with GONE so it takes no space.
     */
    private void applyPermissionVisibility() {
        if (textViewStar != null) {
            textViewStar.setVisibility(PermissionsCache.navAllowed("starline") ? View.VISIBLE : View.GONE);
        }
        if (textViewAB != null) {
            textViewAB.setVisibility(PermissionsCache.navAllowed("jackpot") ? View.VISIBLE : View.GONE);
        }
        if (textViewDemo != null) {
            textViewDemo.setVisibility(PermissionsCache.navAllowed("whatsapp") ? View.VISIBLE : View.GONE);
        }
    }

    /** Re-apply visibility after a permission change. */
    public void refreshPermissionVisibility() {
        applyPermissionVisibility();
        // The check-in card has its own visibility rule; re-evaluate it now
        // instead of waiting for the next resume/refresh.
        if (checkin != null) checkin.bind(checkin.status());
    }

    @Override
    public void onPause() {
        // Cleared so onChatPush stops reaching this instance while it is off-screen.
        if (onScreen.get() == this) onScreen = new WeakReference<>(null);
        stopBadgePulse();
        // Stop the check-in card's animation while off-screen.
        if (checkin != null) checkin.stopPulse();
        super.onPause();
    }

    @Override
    public void onRefresh() {
        if (!Objects.equals(mob, "2222222222")) {
            getUserData();
            getGames();
            getKsSatus();
            getWallet(mob, usessid);
            // Reload the check-in card's state.
            if (checkin != null) checkin.load(false);
        }
        // The swipe spinner is stopped at once; the progress dialog covers the loading state
        // instead.
        swipeRefreshLayout.setRefreshing(false);
    }

    /** Open the given URL with an external app. */
    public void goToWebPage(String orig) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(orig));
        // The URL is opened by whichever app handles ACTION_VIEW for it.
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        onScreen = new WeakReference<>(this);
        if (!Objects.equals(mob, "2222222222")) {
            // Refresh chat config + unread count (backs the Support icon badge).
            loadChatConfig();
        }
        // Runs on every resume, including the first one after onCreateView has already called
        // load(false).
        if (checkin != null) checkin.load(false);
    }

    /** Format a rupee amount with the Indian English locale and two decimals. */
    public static String rupees(String raw) {
        try {
            double v = Double.parseDouble(raw.trim());
            java.text.NumberFormat nf = java.text.NumberFormat.getInstance(new java.util.Locale("en", "IN"));
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);
            return "₹" + nf.format(v);
        } catch (Exception e) {
            return "₹" + raw;
        }
    }
}
