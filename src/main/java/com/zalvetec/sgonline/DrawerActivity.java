/*
 * Hosts the app's main screen: a toolbar, a side drawer and a content frame whose fragments, or
 * launched activities, are chosen from drawer taps, shortcut intents, the wallet sheet and the
 * notice popup, all funnelled through displaySelectedScreen. On creation it sets up remote config,
 * the drawer and toolbar, and reads the stored mobile number and session id from
 * SharedPreferences. It then starts background Retrofit calls for the profile name, newest notice,
 * share text and per-user permissions. Permissions cached by PermissionsCache decide which drawer
 * items stay visible, which screen opens first and where to redirect when the open screen becomes
 * locked. Wallet balances arrive through WalletBus while the activity is resumed and are cached
 * under the "wallet" key.
 */
package com.zalvetec.sgonline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zalvetec.sgonline.api.files.AuthToken;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.Festival;
import com.zalvetec.sgonline.api.response.MyPermissions;
import com.zalvetec.sgonline.api.response.Notice;
import com.zalvetec.sgonline.api.response.Profile;
import com.zalvetec.sgonline.api.response.UserLogin;
import com.zalvetec.sgonline.api.response.Withdraw;
import com.zalvetec.sgonline.fragments.AboutUsFragment;
import com.zalvetec.sgonline.fragments.AddMoneyFragment;
import com.zalvetec.sgonline.fragments.BankFragment;
import com.zalvetec.sgonline.fragments.BidHistoryFragment;
import com.zalvetec.sgonline.fragments.GamesFragment;
import com.zalvetec.sgonline.fragments.NoticeFragment;
import com.zalvetec.sgonline.fragments.ProfileFragment;
import com.zalvetec.sgonline.fragments.RateFragment;
import com.zalvetec.sgonline.fragments.TransactionsFragment;
import com.zalvetec.sgonline.fragments.WinnersFragment;
import com.zalvetec.sgonline.fragments.WithdrawMoneyFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Drawer item taps come back through onNavigationItemSelected, because onCreate registers this
 * activity as the NavigationView's listener.
 */
public class DrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Back-press mode read by the callback added in displaySelectedScreen: "0" means the games
     * screen is showing and back asks to exit; "1" means another entry was chosen and back
     * relaunches this activity.
     */
    String onback="0";
    SharedPreferences settings;
    /**
     * mob is the stored mobile number, "" when none is saved; msg holds the share text that
     * loadShareText fills and the share entry sends as EXTRA_TEXT, so it stays "" until that
     * request succeeds.
     */
    String mob="",msg="";

    private static final String TAG = "DrawerActivity";

    /**
     * Last fragment put into the frame; applyNavPermissions uses it to tell a showing
     * GamesFragment to re-check its per-game toggles.
     */
    private Fragment currentFragment;
    Menu nav_Menu;
    TextView textViewWallet,textViewNotif;
    private View navHeaderView;

    private void applyColor() {
        mFirebaseRemoteConfig.getString("toolbar_color");
        mFirebaseRemoteConfig.getString("nav_header_color");
    }

    /**
     * Created in onCreate; fetchAndApplyColor and applyColor only run after that, from the idle
     * handler and the fetch listener.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drawer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //define firebase object
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder configSettingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // With a 3600-second minimum interval, fetchAndActivate serves cached values and reaches
        // the network at most about once an hour.
        configSettingsBuilder.setMinimumFetchIntervalInSeconds(3600L);
        FirebaseRemoteConfigSettings configSettings = configSettingsBuilder.build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        //default Map
        Map<String, Object> defaults = new HashMap<>();
        // Both keys default to the same colour string, so getString returns it until a fetched
        // value is activated.
        defaults.put("toolbar_color", "#FF6200EE");
        defaults.put("nav_header_color", "#FF6200EE");

        // The remote config keeps its defaults as strings.
        mFirebaseRemoteConfig.setDefaultsAsync(defaults);

        // The idle handler returns false, so the message queue drops it after its first run and
        // the config fetch happens once, after the first layout work settles.
        Looper.myQueue().addIdleHandler(() -> onRemoteConfigIdle());

        // The festival result is passed on to onFestivalBanner, which offers the banner popup
        // first and only then hands the same Festival to FestivalPopup.maybeShow through
        // onFestivalLoaded.
        FestivalPopup.load(this, festival -> onFestivalBanner(festival));

        NavigationView navView = findViewById(R.id.nav_view);
        title_change("SG Online");
        textViewNotif =findViewById(R.id.notif);

        navView.setBackgroundColor(getResources().getColor(R.color.white));
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The toggle keeps the drawer state in sync, but its own indicator is switched off below
        // and the toolbar gets a separate icon and click handler.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);

        // Tint the drawer arrow white.
        int white = getResources().getColor(R.color.white);
        DrawerArrowDrawable arrow = toggle.getDrawerArrowDrawable();
        arrow.setColor(white);

        // Sync the toggle with the drawer's current state.
        toggle.syncState();

        // Turn the drawer indicator off; the toolbar gets its own navigation icon below.
        toggle.setDrawerIndicatorEnabled(false);

        // With the indicator disabled the toggle no longer opens the drawer, so onNavButtonClick
        // does the open/close from this icon.
        toolbar.setNavigationIcon(R.drawable.ic_menu_new);
        toolbar.setNavigationOnClickListener(v -> DrawerActivity.onNavButtonClick(drawer, v));
        navigationView.setNavigationItemSelectedListener(this);

        navigationView = findViewById(R.id.nav_view);
        nav_Menu = navigationView.getMenu();

        // Cache which features the admin allows, then land on an allowed screen.
        PermissionsCache.init(this);
        // PermissionsCache.init must run first so pickAllowedNavId and navIdFor read the cached
        // flags; if even every fallback is locked (-1), games is shown anyway.
        int start = pickAllowedNavId(R.id.nav_games);
        if (start == -1) start = R.id.nav_games;
        // A shortcut passed in the intent's "open" extra wins.
        int opened = getIntent() != null ? navIdFor(getIntent().getStringExtra("open")) : -1;
        // A shortcut extra such as "winning" maps to nav_winners and replaces the start screen,
        // but navIdFor already returned -1 if that page is locked, so a locked shortcut leaves the
        // permission-chosen start.
        if (opened != -1) {
            start = opened; // always open what the user tapped
        }
        // "chat" has no nav id, so the support chat activity opens on top while the frame below
        // still shows the start screen chosen above.
        if (getIntent() != null
                && "chat".equals(getIntent().getStringExtra("open"))) {
            startActivity(new Intent(this, SupportChatActivity.class));
        }
        // displaySelectedScreen also adds the back-press callback, so the first one is in place
        // before any user input.
        displaySelectedScreen(start);
        navigationView.setCheckedItem(start);


        // The file name packageName + "_preferences" is the one Android uses for the default
        // SharedPreferences, so these are the same values other screens store there.
        settings = getApplicationContext().getSharedPreferences(
                getPackageName() + "_preferences", Context.MODE_PRIVATE
        );
        mob = settings.getString("umob", "");


        // Show the last-known balance right away; fetchPermissions() refreshes
        // nav visibility in the background.
        textViewWallet = findViewById(R.id.all_wallet);
        // Until WalletBus or the server reports a balance, the value cached by onWalletEvent is
        // shown; an empty cache leaves the layout's own text.
        String cached = settings.getString("wallet", "");
        if (!cached.isEmpty() && textViewWallet != null) {
            textViewWallet.setText(GamesFragment.rupees(cached));
        }
        // The wallet pill opens the wallet quick-actions sheet.
        View walletPill = findViewById(R.id.wallet_pill);
        if (walletPill != null) {
            walletPill.setOnClickListener(src -> onWalletPillClick(src));
        }
        // Header index 0 is the drawer's first header view; all header work below is skipped if
        // the layout has none.
        navHeaderView = navigationView.getHeaderView(0);
        if (navHeaderView != null) {
            View header = navHeaderView;
            applyWalletVisibility();
            // Drawer draws edge-to-edge: push the header content below the status
            // bar so the mobile number sits under it, not behind the clock/battery.
            final int baseTopPadding = header.getPaddingTop();
            // A one-element array lets the lambda flip the "inset applied" flag, which later
            // drawer opens read to skip re-padding.
            final boolean[] insetApplied = {false};
            Runnable applyHeaderTopInset = () -> onStatusBarInsets(insetApplied, header, baseTopPadding);
            // Posting defers the first inset read until the header is attached, when
            // getRootWindowInsets can return real values.
            header.post(applyHeaderTopInset);
            TextView navName = navHeaderView.findViewById(R.id.nav_name);
            TextView navMobile = navHeaderView.findViewById(R.id.nav_mobile);
            final TextView navWallet = navHeaderView.findViewById(R.id.nav_wallet);
            // A stored number such as "9876543210" shows as "+91 9876543210"; with none stored the
            // field is cleared.
            if (navMobile != null) {
                navMobile.setText(
                        mob != null && !mob.isEmpty() ? "+91 " + mob : "");
            }
            // Refresh the header wallet on each drawer open.
            Runnable refreshHeaderStatic = () -> {
                // Copies the toolbar wallet text into the header: "1,250" becomes "₹ 1,250", text
                // already starting with ₹ is kept as is, and an empty balance shows an em dash.
                if (navWallet != null && textViewWallet != null
                        && textViewWallet.getText() != null) {
                    String wAmt = textViewWallet.getText().toString().trim();
                    navWallet.setText(wAmt.isEmpty() ? "\u2014" :
                            (wAmt.startsWith("\u20b9") ? wAmt : "\u20b9 " + wAmt));
                }
            };
            // Load name (same API as Profile screen)
            String ssid = settings.getString("usessid", "");
            // The name request needs both the mobile number and the session id; on failure or a
            // blank name the header keeps its layout text.
            if (navName != null
                    && mob != null && !mob.isEmpty()
                    && !ssid.isEmpty()) {
                UrlFile.getInstance1().getMyApi1()
                        .sendProfile(mob, ssid)
                        .enqueue(new retrofit2.Callback<Profile>() {
                            @Override
                            public void onResponse(retrofit2.Call<Profile> c, retrofit2.Response<Profile> r) {
                                Profile p = r.body();
                                if (p != null && p.getName() != null
                                        && !p.getName().trim().isEmpty()) {
                                    navName.setText(p.getName().trim());
                                }
                            }
                            @Override
                            public void onFailure(retrofit2.Call<Profile> c, Throwable t) {}
                        });
            }
            // Each open retries the top inset, which stops once a real inset was applied, and
            // copies the current balance into the header.
            drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                    applyHeaderTopInset.run(); // safe if getRootWindowInsets is null at first open
                    refreshHeaderStatic.run();
                }
            });
        }

        // Pad the content frame's bottom by the navigation-bar inset.
        final View frameView = findViewById(R.id.frame);
        if (frameView != null) {
            frameView.setBackgroundColor(getResources().getColor(R.color.white));
            // Only the bottom padding is set, to the navigation bar height, and the insets are
            // returned unconsumed so other views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(frameView, (v, insets) -> {
                v.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
                return insets;
            });

            // Asks for an inset dispatch now so the padding is applied without waiting for a later
            // layout pass.
            ViewCompat.requestApplyInsets(frameView);
        }

        // The bell and checkNewNotice both return early for the number checked below, so that
        // account gets no notice screen or popup.
        textViewNotif.setOnClickListener(src -> onEnoticeButtonClick(src));
        checkNewNotice();

        // For this exact stored number, fourteen drawer entries are hidden; profile, notif,
        // charts, idea and logout stay as the menu defines them.
        if (Objects.equals(mob, "2222222222")) {
            nav_Menu.findItem(R.id.nav_about).setVisible(false);
            nav_Menu.findItem(R.id.nav_games).setVisible(false);
            nav_Menu.findItem(R.id.nav_rate).setVisible(false);
            nav_Menu.findItem(R.id.nav_history).setVisible(false);
            nav_Menu.findItem(R.id.nav_winners).setVisible(false);
            nav_Menu.findItem(R.id.nav_transaction).setVisible(false);
            nav_Menu.findItem(R.id.nav_addpoints).setVisible(false);
            nav_Menu.findItem(R.id.nav_bank).setVisible(false);
            nav_Menu.findItem(R.id.nav_withdrawpoints).setVisible(false);
            nav_Menu.findItem(R.id.nav_enotice).setVisible(false);
            nav_Menu.findItem(R.id.nav_share).setVisible(false);
            nav_Menu.findItem(R.id.nav_passbook).setVisible(false);
            nav_Menu.findItem(R.id.nav_referral).setVisible(false);
            nav_Menu.findItem(R.id.nav_checkin).setVisible(false);
        }

        // Fetch the admin's per-user permissions and apply them.
        fetchPermissions();

        // Like the remote-config idle handler, it runs once when the queue first goes idle and
        // then removes itself by returning false.
        Looper.myQueue().addIdleHandler(() -> onInitialShareLoad());

    }

    /**
     * Last step of the chain started by FestivalPopup.load: onFestivalBanner passes this as the
     * banner's follow-up action.
     */
    void onFestivalLoaded(Festival f) {
        FestivalPopup.maybeShow(this, f);
    }

    /** Once the main thread is idle, fetch the remote config and apply it. */
    boolean onRemoteConfigIdle() {
        // The activity may be closing by the time the queue goes idle; skipping the fetch then
        // avoids a listener on a dead activity.
        if (!isFinishing() && !isDestroyed()) {
            fetchAndApplyColor();
        }
        // false tells the MessageQueue to remove this idle handler.
        return false;
    }

    /** Fetch and activate the remote config, then apply its colors (tied to this activity's lifecycle). */
    private void fetchAndApplyColor() {
        // The minimum fetch interval set in onCreate decides whether cached values are fresh
        // enough.
        Task<Boolean> fetchTask = this.mFirebaseRemoteConfig.fetchAndActivate();
        // Runs on the main thread, so the Toast and applyColor can touch the UI directly.
        OnCompleteListener<Boolean> onComplete = new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // On failure the last activated values or the defaults set in onCreate still
                // apply, so applyColor runs on both paths.
                if (task.isSuccessful()) {
                    // task.getResult() reports whether activation changed the active values; colors are
                    // applied on success and on failure alike.
                    Log.d("DrawerActivity", "Config params updated: " + task.getResult());
                } else {
                    Toast.makeText(DrawerActivity.this, "Fetch failed", Toast.LENGTH_SHORT).show();
                }
                applyColor();
            }
        };
        // Drop the listener when this activity stops; it fires even if the task has already
        // finished.
        fetchTask.addOnCompleteListener(this, onComplete);
    }

    // Maybe show a festival banner popup, which then opens the festival popup.
    void onFestivalBanner(Festival fb) {
        // The festival is captured in the lambda so the festival popup gets the same object once
        // BannerPopup runs the callback.
        BannerPopup.maybeShow(this, () -> onFestivalLoaded(fb));
    }
    /** Navigation-icon click → toggle the drawer. */
    static void onNavButtonClick(DrawerLayout drawer, View v) {
        // Closed drawer opens from the start edge; an open one is closed with closeDrawers, which
        // closes any open drawer.
        boolean isOpen = drawer.isDrawerOpen(GravityCompat.START);
        if(!isOpen) drawer.openDrawer(GravityCompat.START);
        else drawer.closeDrawers();
    }

    /** Wallet-pill click → open the wallet quick-actions sheet. */
    void onWalletPillClick(View src) { showWalletSheet(); }

    /**
     * Adds the status bar height to the header's captured base top padding, so repeated calls
     * never stack it. debugTotal is the shared one-element flag: once a real inset is applied it
     * short-circuits later calls. On Android R and above the statusBars inset type is read; older
     * versions use the system window top inset. Any exception while reading insets leaves the
     * height at 0.
     */
    private void onStatusBarInsets(boolean[] debugTotal, View header, int originalTopPadding) {
        if (debugTotal[0]) return; // already applied
        int statusHeight = 0;
        try {
            WindowInsets wi = header.getRootWindowInsets();
            if (wi != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    statusHeight = wi.getInsets(
                            WindowInsets.Type.statusBars()).top;
                } else {
                    statusHeight = wi.getSystemWindowInsetTop();
                }
            }
        } catch (Exception ignored) {}
        // Fallback to the standard status_bar_height dimension when insets aren't
        // available yet.
        int topPadding = statusHeight;
        // A 0 height means insets were not ready; the platform status_bar_height dimen is used
        // instead, and if that resource is missing no padding is added.
        if (statusHeight <= 0) {
            int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) topPadding = getResources().getDimensionPixelSize(resId);
        }
        // Example: base padding 16px and a 63px inset give 79px top padding. Because the base is
        // the value captured at setup, a fallback call followed by a real-inset call still ends at
        // base plus inset.
        if (topPadding > 0) {
            header.setPadding(header.getPaddingLeft(),
                    originalTopPadding + topPadding,
                    header.getPaddingRight(), header.getPaddingBottom());
            // Only lock once a real (non-fallback) inset was applied, so a later
            // open can retry.
            if (statusHeight > 0) debugTotal[0] = true;
        }
    }

    /**
     * No menu is inflated; returning true just lets the (empty) options menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /** Notice-bell click → open e-notice. Does nothing for the restricted account. */
    void onEnoticeButtonClick(View b) {
        // Same number check as in onCreate and checkNewNotice.
        if (Objects.equals(mob, "2222222222")) return;
        displaySelectedScreen(R.id.nav_enotice);
    }

    /** Once the main thread is idle, load the share text. */
    boolean onInitialShareLoad() {
        if (!isFinishing() && !isDestroyed()) {
            loadShareText(0);
        }
        return false;
    }
    /**
     * Invoked from the delayed Handler post in retryShare; the activity may have finished during
     * the delay, so it checks again before the next attempt.
     */
    private void onShareRetry(int n) {
        if (isFinishing() || isDestroyed()) return;
        loadShareText(n + 1);
    }

    /** Dismiss-only dialog click → just close. */
    static void onNoticeDismissClick(AlertDialog d, View c) { d.dismiss(); }

    /** "All notices" click in notice popup → close + open e-notice screen. */
    void onNoticeDetailsClick(AlertDialog d, View c) {
        // Dismiss comes first so the dialog is gone before the notice fragment replaces the frame.
        d.dismiss();
        displaySelectedScreen(R.id.nav_enotice);
    }

    /** Wallet-sheet "Add money" tap. */
    void onWalletAddClick(BottomSheetDialog sheet, View c) {
        // Each sheet tap dismisses the sheet, then routes through displaySelectedScreen, which
        // also checks the drawer item and closes the drawer.
        sheet.dismiss(); displaySelectedScreen(R.id.nav_addpoints);
    }
    /** Wallet-sheet "Withdraw" tap. */
    void onWalletWithdrawClick(BottomSheetDialog sheet, View c) {
        sheet.dismiss(); displaySelectedScreen(R.id.nav_withdrawpoints);
    }
    /** Wallet-sheet "Transaction statement" tap. */
    void onWalletTransactionClick(BottomSheetDialog sheet, View c) {
        sheet.dismiss(); displaySelectedScreen(R.id.nav_transaction);
    }
    /** Wallet-sheet "Bank account" tap. */
    void onWalletBankClick(BottomSheetDialog sheet, View c) {
        sheet.dismiss(); displaySelectedScreen(R.id.nav_bank);
    }

    /**
     * {@link WalletBus} listener: paints the posted balance, then re-fetches the
     * wallet from the server and caches it in SharedPreferences.
     */
    private void onWalletEvent(WalletBus.Event evt) {
        // Events can still arrive while finishing; the lifecycle check keeps the view and
        // preferences untouched then.
        if (isFinishing() || isDestroyed()) return;
        // The posted balance is painted at once; the server call below can then overwrite it and
        // is the only path that updates the cached "wallet" value.
        if (!evt.balance.isEmpty() && textViewWallet != null) {
            textViewWallet.setText(GamesFragment.rupees(evt.balance));
        }

        SharedPreferences sp = settings;
        String ssid = sp != null ? sp.getString("usessid", "") : "";
        if (mob != null && !mob.isEmpty() && !ssid.isEmpty()) {
            UrlFile.getInstance1().getMyApi1()
                    .getWallets(mob, ssid)
                    .enqueue(new retrofit2.Callback<UserLogin>() {
                        @Override public void onResponse(retrofit2.Call<UserLogin> c, retrofit2.Response<UserLogin> r) {
                            UserLogin b = r.body();
                            if (isFinishing() || isDestroyed()) return;
                            // Only a response with status "true" and a non-null wallet updates
                            // both the label and the cache, keeping the last good value otherwise.
                            if (b != null && "true".equals(b.getStatus()) && b.getWallet() != null) {
                                if (textViewWallet != null) textViewWallet.setText(GamesFragment.rupees(b.getWallet()));
                                settings.edit().putString("wallet", b.getWallet()).apply();
                            }
                        }
                        @Override public void onFailure(retrofit2.Call<UserLogin> c, Throwable t) { /* silent */ }
                    });
        }
    }

    /**
     * Fetches the share text. attempt counts from 0; a failed attempt n schedules n+1 through
     * retryShare. Trace: failures at 0, 1 and 2 retry after 2s, 4s and 6s; attempt 3 stops, so at
     * most four requests are made.
     */
    private void loadShareText(int attempt) {
        UrlFile.getInstance1().getMyApi1().getShare().enqueue(new retrofit2.Callback<Withdraw>() {
            @Override
            public void onResponse(retrofit2.Call<Withdraw> call, retrofit2.Response<Withdraw> response) {
                if (isFinishing() || isDestroyed()) return;
                // Any non-200 reply is retried without a message to the user.
                if (response.code() != 200) {
                    retryShare(attempt);
                    return;
                }
                Withdraw withdraw = response.body();
                if (withdraw != null) {
                    if (Objects.equals(withdraw.getStatus(), "true")) {
                        // Apostrophes in the server text become line breaks, so "Play daily'Win
                        // big" shares as two lines.
                        msg = withdraw.getMessage().replaceAll("'", "\n");
                    } else if (Objects.equals(withdraw.getStatus(), "false")) {
                        // A "false" status shows the server message once and does not retry; other
                        // statuses are ignored.
                        Toast.makeText(getApplicationContext(),
                                withdraw.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Withdraw> call, Throwable t) {
                if (isFinishing() || isDestroyed()) return;
                // The network error dialog appears only for the first attempt, so retries fail
                // quietly.
                if (attempt == 0) ApiError.show(DrawerActivity.this, t);
                retryShare(attempt);
            }
        });
    }

    /**
     * Check for a new eNotice and pop up a dialog when one arrives.
     * Compares the latest notice id against last-seen so we don't re-alert on every launch.
     */
    private void checkNewNotice() {
        // Fetches all notices and shows a popup only when the newest differs from the id stored in
        // "last_notice_id".
        if (Objects.equals(mob, "2222222222") ) return;
        UrlFile.getInstance1().getMyApi1().getNotices().enqueue(new retrofit2.Callback<List<Notice>>() {
            @Override
            public void onResponse(retrofit2.Call<List<Notice>> call,
                                   retrofit2.Response<List<Notice>> response) {
                if (isFinishing() || isDestroyed()) return;
                List<Notice> list = response.body();
                if (list == null || list.isEmpty()) return;
                // Find the notice with the highest numeric ID.
                Notice latest = null;
                // Starting at Long.MIN_VALUE lets any parsable id, even a negative one, become the
                // first candidate.
                long latestId = Long.MIN_VALUE;
                for (Notice n : list) {
                    try {
                        // ids are parsed numerically, so among "7", "12" and "abc", "12" wins even
                        // though it sorts before "7" as text; "abc" throws and is skipped.
                        long id = Long.parseLong(n.getId());
                        if (id > latestId) {
                            latestId = id;
                            latest = n;
                        }
                    } catch (Exception ignored) {
                        // skip non-numeric ids
                    }
                }
                // If no id parses, the list's last element is taken as the newest.
                if (latest == null) latest = list.get(list.size() - 1);
                String lastSeen = settings.getString("last_notice_id", "");
                // Stored as shown before the popup appears, so it shows once per new id; the first
                // run, with nothing stored, always shows it.
                if (!latest.getId().equals(lastSeen)) {
                    settings.edit().putString("last_notice_id", latest.getId()).apply();
                    showNoticePopup(latest);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<Notice>> call, Throwable t) {
                // Silent — best-effort.
            }
        });
    }

    /**
     * The popup may be requested after the response arrives late, hence the lifecycle check before
     * inflating.
     */
    private void showNoticePopup(Notice n) {
        if (isFinishing() || isDestroyed()) return;
        View root = LayoutInflater.from(this).inflate(R.layout.dialog_notice, null, false);
        ((TextView) root.findViewById(R.id.tv_notice_msg)).setText(n.getMsg());
        ((TextView) root.findViewById(R.id.tv_notice_date))
                .setText(n.getDates() + "   " + n.getTimes());
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setView(root);
        b.setCancelable(true);
        AlertDialog dialog = b.create();
        // A transparent window background lets the dialog_notice layout draw its own shape.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
        }
        // "OK" → just dismiss.
        root.findViewById(R.id.btn_notice_ok).setOnClickListener(view -> onNoticeDismissClick(dialog, view));
        // "All notices" → close and jump to the E-Notice fragment.
        root.findViewById(R.id.btn_notice_all).setOnClickListener(view -> onNoticeDetailsClick(dialog, view));
        dialog.show();
    }

    private void retryShare(int attempt) {
        // Attempts 0, 1 and 2 schedule a retry; attempt 3 or more ends the chain.
        if (attempt >= 3) return;
        // Throttle retries: wait 2s * (attempt + 1) before re-issuing.
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> onShareRetry(attempt), 2000L * (attempt + 1));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item is reported as handled without any action.
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // All drawer taps route through displaySelectedScreen, which handles fragments,
        // activities, share and logout alike.
        displaySelectedScreen(item.getItemId());

        return true;
    }
    /**
     * Nav id of the fragment now in the frame; only fragment-producing entries update it, so
     * applyNavPermissions checks the page actually shown.
     */
    int currentNavId = R.id.nav_games;

    /**
     * Parallel to NAV_KEYS: index i pairs a drawer id with its permission key, 18 entries each, so
     * both arrays must be edited together.
     */
    private static final int[] NAV_IDS = {
            R.id.nav_games, R.id.nav_profile, R.id.nav_history, R.id.nav_winners,
            R.id.nav_transaction, R.id.nav_addpoints, R.id.nav_bank, R.id.nav_withdrawpoints,
            R.id.nav_enotice, R.id.nav_rate, R.id.nav_share, R.id.nav_about, R.id.nav_notif,
            R.id.nav_passbook, R.id.nav_referral, R.id.nav_charts, R.id.nav_idea, R.id.nav_checkin
    };
    private static final String[] NAV_KEYS = {
            "games", "profile", "history", "winners", "transaction", "addpoints", "bank",
            "withdrawpoints", "enotice", "rate", "share", "about", "notif", "passbook",
            "referral", "charts", "idea", "checkin"
    };

    /** Fetch the admin's per-user permissions, cache them, and gate the drawer. */
    private void fetchPermissions() {
        String ssid = settings.getString("usessid", "");
        // Without a mobile number and session id no request is made, and the drawer keeps whatever
        // visibility onCreate set.
        if (mob == null || mob.isEmpty() || ssid == null || ssid.isEmpty()) return;
        UrlFile.getInstance1().getMyApi1().getMyPermissions(mob, ssid)
                .enqueue(new retrofit2.Callback<MyPermissions>() {
                    @Override public void onResponse(retrofit2.Call<MyPermissions> c, retrofit2.Response<MyPermissions> r) {
                        MyPermissions mp = r.body();
                        // A missing body or a false status leaves the menu untouched.
                        if (mp == null || !mp.isStatus()) return; // keep full menu on error
                        applyNavPermissions(mp);
                    }
                    @Override public void onFailure(retrofit2.Call<MyPermissions> c, Throwable t) { /* keep full menu */ }
                });
    }

    /** Cache the admin's nav flags, hide unallowed drawer items, reroute if needed. */
    private void applyNavPermissions(MyPermissions mp) {
        // Caching first matters: applyWalletVisibility, navAllowedCached and pickAllowedNavId
        // below all read the cache, not mp.
        PermissionsCache.set(this, mp);
        // Keep the home wallet pill / drawer header wallet in sync with the admin's
        // per-user toggle.
        applyWalletVisibility();
        // Keep the home games list in sync with the admin's per-game toggles.
        if (currentFragment instanceof GamesFragment) {
            ((GamesFragment) currentFragment).refreshPermissionVisibility();
        }
        // Items are only ever hidden here; a later fetch that allows a key does not make its item
        // visible again in this activity.
        if (nav_Menu == null) return;
        for (int i = 0; i < NAV_IDS.length; i++) {
            if (!mp.navAllowed(NAV_KEYS[i])) {
                MenuItem mi = nav_Menu.findItem(NAV_IDS[i]);
                if (mi != null) mi.setVisible(false);
            }
        }
        // Keep whatever screen is open — just guard against viewing a disallowed one.
        if (!navAllowedCached(currentNavId)) {
            int redirect = pickAllowedNavId(currentNavId);
            if (redirect != -1) {
                displaySelectedScreen(redirect);
                NavigationView nv = findViewById(R.id.nav_view);
                if (nv != null) nv.setCheckedItem(redirect);
            } else {
                // Every page is locked: stay put and tell the user.
                Toast.makeText(this, "Your account has no accessible features. Contact support.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Show/hide the wallet balance + its wallet-pill block (home header and drawer
     * header) based on the admin's "wallet" nav flag. Uses the live cached map so
     * it always reflects the latest fetch.
     */
    private void applyWalletVisibility() {
        // One flag, the "wallet" key, controls both the home pill and the drawer header row.
        boolean walletAllowed = PermissionsCache.navAllowed("wallet");

        // Home page: wallet pill + the plain-text wallet fallback.
        View pill = findViewById(R.id.wallet_pill);
        // The plain wallet text is hidden only when the layout has no pill; with a pill, the pill
        // alone is toggled.
        if (pill != null) pill.setVisibility(walletAllowed ? View.VISIBLE : View.GONE);
        else if (textViewWallet != null)
            textViewWallet.setVisibility(walletAllowed ? View.VISIBLE : View.GONE);

        // Drawer header: the mobile + wallet block.
        if (navHeaderView != null) {
            View row = navHeaderView.findViewById(R.id.nav_wallet_row);
            if (row != null)
                row.setVisibility(walletAllowed ? View.VISIBLE : View.GONE);
        }
    }

    /** Whether the cached admin permissions allow a given nav id (default allow). */
    private boolean navAllowedCached(int navId) {
        // Linear search of the parallel arrays; ids outside NAV_IDS, such as logout, return true.
        for (int i = 0; i < NAV_IDS.length; i++) {
            if (NAV_IDS[i] == navId) return PermissionsCache.navAllowed(NAV_KEYS[i]);
        }
        return true; // unknown nav ids default to allowed
    }

    /**
     * Map a shortcut action key to a nav id, honoring the admin permission.
     * Returns -1 if unknown or locked, so the caller stays on its current page.
     */
    private int navIdFor(String open) {
        // Null or empty extras map to -1, meaning the caller keeps its current or default page.
        if (open == null || open.isEmpty()) return -1;
        int id;
        // Several keys share a target: "addpoints"/"addmoney", "history"/"bidhistory" and
        // "transaction"/"statement" each map to the same nav id.
        if ("history".equals(open)) {
            id = R.id.nav_history;
        } else if ("transaction".equals(open)) {
            id = R.id.nav_transaction;
        } else if ("passbook".equals(open)) {
            id = R.id.nav_passbook;
        } else if ("addpoints".equals(open)) {
            id = R.id.nav_addpoints;
        } else if ("charts".equals(open)) {
            id = R.id.nav_charts;
        } else if ("games".equals(open)) {
            id = R.id.nav_games;
        } else if ("addmoney".equals(open)) {
            id = R.id.nav_addpoints;
        } else if ("withdraw".equals(open)) {
            id = R.id.nav_withdrawpoints;
        } else if ("bidhistory".equals(open)) {
            id = R.id.nav_history;
        } else if ("winning".equals(open)) {
            id = R.id.nav_winners;
        } else if ("statement".equals(open)) {
            id = R.id.nav_transaction;
        } else if ("bank".equals(open)) {
            id = R.id.nav_bank;
        } else if ("rate".equals(open)) {
            id = R.id.nav_rate;
        } else if ("notice".equals(open)) {
            id = R.id.nav_enotice;
        } else {
            id = -1;
        }
        // Known keys that are locked also give -1, so callers need not check permissions
        // themselves.
        return (id != -1 && navAllowedCached(id)) ? id : -1;
    }

    /** First allowed overlay nav id, preferring {@code preferred}; -1 if all locked. */
    private int pickAllowedNavId(int preferred) {
        // Picks the preferred id if allowed, else the first allowed id in the fixed fallback order
        // below; games, share, notif, passbook, referral, charts, idea and checkin are never
        // fallbacks.
        if (navAllowedCached(preferred)) return preferred;
        int[] order = {R.id.nav_profile, R.id.nav_history, R.id.nav_winners, R.id.nav_transaction,
                R.id.nav_addpoints, R.id.nav_bank, R.id.nav_withdrawpoints, R.id.nav_enotice,
                R.id.nav_rate, R.id.nav_about};
        for (int id : order) {
            if (id != preferred && navAllowedCached(id)) return id;
        }
        return -1;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent for any later reads.
        setIntent(intent);
        // Support chat opens as its own activity.
        if (intent != null && "chat".equals(intent.getStringExtra("open"))) {
            // Unlike onCreate, a chat request here returns without changing the page behind it.
            startActivity(new Intent(this, SupportChatActivity.class));
            return;
        }
        // Land on the requested page, subject to the admin permission
        // (no-op if that page is locked).
        int id = navIdFor(intent == null ? null : intent.getStringExtra("open"));
        // A locked or unknown shortcut leaves the current page and checked item unchanged.
        if (id != -1) {
            displaySelectedScreen(id);
            NavigationView nv = findViewById(R.id.nav_view);
            if (nv != null) nv.setCheckedItem(id);
        }
    }

    /**
     * Central router for every navigation source. Fragment entries replace the content frame;
     * activity entries launch on top and leave the frame as it was; share opens a chooser; logout
     * clears the token and ends the task. It then closes the drawer and adds a back-press callback
     * tied to this activity.
     */
    public void displaySelectedScreen(int itemId) {
        // MarketCharts opens as its own Activity, not as a fragment.
        if (itemId == R.id.nav_charts) {
            startActivity(new Intent(this, MarketChartsActivity.class));
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer != null) drawer.closeDrawers();
            return;
        }

        //creating fragment object
        Fragment fragment = null;

        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) navigationView.setCheckedItem(itemId);
        // Every id other than games, including ones that only launch an activity or share, sets
        // back mode "1".
        if (itemId == R.id.nav_games) {
            onback="0";
        } else {
            onback="1";
        }
        //initializing the fragment object which is selected
        if (itemId == R.id.nav_games) {
            getSupportActionBar().setTitle("SG Online");
            fragment = new GamesFragment();
        } else if (itemId == R.id.nav_profile) {
            getSupportActionBar().setTitle(getString(R.string.profile));
            fragment = new ProfileFragment();
        } else if (itemId == R.id.nav_history) {
            getSupportActionBar().setTitle(getString(R.string.title_history));
            fragment = new BidHistoryFragment();
        } else if (itemId == R.id.nav_winners) {
            getSupportActionBar().setTitle(getString(R.string.title_winners));
            fragment = new WinnersFragment();
        } else if (itemId == R.id.nav_transaction) {
            // Transaction and withdraw set no title here, so the previous action bar title stays.
            fragment = new TransactionsFragment();
        } else if (itemId == R.id.nav_addpoints) {
            getSupportActionBar().setTitle(getString(R.string.title_how_to_play));
            fragment = new AddMoneyFragment();
        } else if (itemId == R.id.nav_bank) {
            getSupportActionBar().setTitle(getString(R.string.title_how_to_play));
            fragment = new BankFragment();
        } else if (itemId == R.id.nav_withdrawpoints) {
            fragment = new WithdrawMoneyFragment();
        } else if (itemId == R.id.nav_about) {
            getSupportActionBar().setTitle(getString(R.string.title_withdraw_points));
            fragment = new AboutUsFragment();
        } else if (itemId == R.id.nav_rate) {
            getSupportActionBar().setTitle(getString(R.string.title_add_points));
            fragment = new RateFragment();
        } else if (itemId == R.id.nav_enotice) {
            getSupportActionBar().setTitle(getString(R.string.notice_board));
            fragment = new NoticeFragment();
        } else if (itemId == R.id.nav_notif) {
            // Open notification settings as its own screen.
            startActivity(new Intent(this, NotificationSettingsActivity.class));
        } else if (itemId == R.id.nav_passbook) {
            startActivity(new Intent(this, PassbookActivity.class));
        } else if (itemId == R.id.nav_referral) {
            startActivity(new Intent(this, ReferralActivity.class));
        } else if (itemId == R.id.nav_checkin) {
            startActivity(new Intent(this, CheckinActivity.class));
        } else if (itemId == R.id.nav_idea) {
            startActivity(new Intent(this, IdeaActivity.class));
        } else if (itemId == R.id.nav_logOut) {
            // Clear the stored auth token and return to login.
            AuthToken.clear(getApplicationContext());
            // Login starts before finishAffinity closes this activity and the others below it in
            // the task.
            startActivity(new Intent(getApplicationContext(), Login.class));
            finishAffinity();
        } else if (itemId == R.id.nav_share) {
            try {
                // The chooser sends msg, which is "" if the share text has not loaded yet; any
                // exception while starting it is swallowed.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareSubText = getString(R.string.app_name);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubText);
                shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(Intent.createChooser(shareIntent, "choose one"));
            } catch (Exception e) {
            }
        }



        //replacing the fragment
        if (fragment != null) {
            // Only when a fragment was built are currentNavId and currentFragment updated, keeping
            // them tied to what the frame shows.
            currentNavId = itemId;
            currentFragment = fragment;   // Keep a live reference for permission refresh
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // replace without addToBackStack, so back never pops fragments; the callback below
            // decides what back does.
            ft.replace(R.id.frame, fragment,null);
            ft.commit();

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawers();

        // The callback is registered with this activity as owner, so it is removed when the
        // activity is destroyed; each call to this method adds another one.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Mode "1" starts a fresh DrawerActivity, which opens on its permission-chosen
                // start screen, and resets this instance to "0".
                if(onback.equals("1")){
                    Intent intent = new Intent(getApplicationContext(), DrawerActivity.class);
                    startActivity(intent);
                    onback="0";
                } else {
                    final ViewGroup viewGroup = findViewById(android.R.id.content);
                    View dialogView = LayoutInflater.from(DrawerActivity.this).inflate(R.layout.first_popup, viewGroup, false);

                    AlertDialog.Builder builder = new AlertDialog.Builder(DrawerActivity.this);
                    builder.setView(dialogView);
                    builder.setCancelable(false);
                    final AlertDialog alertDialog = builder.create();

                    TextView o_Time, c_Time,card_Title;

                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // This later setCancelable(true) overrides the builder's false, so back or
                    // outside taps also dismiss the exit dialog.
                    alertDialog.setCancelable(true);
                    card_Title = dialogView.findViewById(R.id.card_title);
                    card_Title.setTextSize(20);

                    o_Time = dialogView.findViewById(R.id.card_otime);
                    c_Time = dialogView.findViewById(R.id.card_ctime);
                    card_Title.setText("Do you want to exit?");

                    o_Time.setText("No");
                    o_Time.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    c_Time.setText("YES");
                    c_Time.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "YES" closes this activity and all below it in the task.
                            finishAffinity();
                        }
                    });
                    (alertDialog).show();


                }
            }
        });
    }

    @Override
    public void onResume() {
        // Registration runs only while resumed; onPause removes it, so balance events are handled
        // only in the foreground.
        super.onResume();
        // Register on the cross-activity wallet bus so any posted balance
        // change refreshes the visible balance.
        WalletBus.register(walletListener);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause stops events from reaching a pausing activity.
        WalletBus.unregister(walletListener);
        super.onPause();
    }

    /**
     * One method reference stored in a field, so register and unregister get the same listener
     * object.
     */
    private final WalletBus.Listener walletListener = this::onWalletEvent;

    public void title_change(String title){
        TextView textView = new TextView(this);
        textView.setText(title);
        textView.setTextSize(20);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD); // bold
        // setDisplayOptions replaces all display flags, so only the custom view shows and the
        // built-in title set by setTitle elsewhere is not displayed.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(textView);
    }


    /** Open the quick-actions wallet sheet (add / withdraw / statement / bank). */
    private void showWalletSheet() {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View sv = getLayoutInflater().inflate(R.layout.bottom_sheet_wallet, null);
        // setContentView wraps the layout in the sheet's container, which is why getParent below
        // returns that container.
        sheet.setContentView(sv);
        // Make the sheet's container transparent so only the layout's own
        // background shows.
        View container = (View) sv.getParent();
        // Clearing the container background lets the layout's own rounded or coloured background
        // show through.
        if (container != null) container.setBackgroundColor(Color.TRANSPARENT);
        TextView bal = sv.findViewById(R.id.sheet_balance);
        if (bal != null && textViewWallet != null) {
            // The sheet shows the toolbar balance text as of opening; it does not update while
            // open.
            bal.setText(textViewWallet.getText());
        }
        sv.findViewById(R.id.sheet_add).setOnClickListener(v -> onWalletAddClick(sheet, v));
        sv.findViewById(R.id.sheet_withdraw).setOnClickListener(v -> onWalletWithdrawClick(sheet, v));
        sv.findViewById(R.id.sheet_statement).setOnClickListener(v -> onWalletTransactionClick(sheet, v));
        sv.findViewById(R.id.sheet_bank).setOnClickListener(v -> onWalletBankClick(sheet, v));
        sheet.show();
    }


}
