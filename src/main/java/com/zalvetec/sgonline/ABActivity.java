/*
 * Shows one of two game lists, Starline when the "gm" extra is "ks" and Jackpot when it is "ab",
 * after a permission check, together with the user's wallet balance. Data arrives through Retrofit
 * callbacks: each loader shows the shared progress dialog, fills list with one String[] row per
 * game and hands it to a new AdptGames adapter. The other segment switches mode by relaunching
 * this activity with the opposite "gm" and finishing, subject to the open/closed flags that
 * getKsSatus fetches on the Jackpot screen.
 */
package com.zalvetec.sgonline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvetec.sgonline.adapters.AdptGames;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.Games;
import com.zalvetec.sgonline.api.response.KsStatus;
import com.zalvetec.sgonline.api.response.Services;
import com.zalvetec.sgonline.api.response.UserLogin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

import androidx.core.content.ContextCompat;

public class ABActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Last user-data reply; null until getUserData answers, or if the reply body is null.
     */
    private Services user;
    /**
     * gameId through gameTimeStatus are scratch slots: the loaders write one game's values here
     * and read them straight back to build its row.
     */
    private String gameId;
    private String gameName;
    private String gameType;
    private String gameOid;
    private String gameTimeStatus;
    /**
     * Mode code from the "gm" extra; it is also copied as the sixth entry of every row.
     */
    private String gtype = "";
    List<Games> gameslist = new ArrayList<>();
    /**
     * Rows of six strings: id, name, type, oid, time status, mode. The adapter is given this same
     * list object, so the clear at the start of each load empties its data too.
     */
    private final List<String[]> list = new ArrayList<>();
    View parentLayout;
    /**
     * One dialog is shared by all requests, so the first callback to dismiss it hides it even
     * while other requests are still running.
     */
    ProgressDialog progress;
    TextView textViewWallet, textViewTitle, textViewName, textViewDemo, textViewHome;
    String mobileNumber;
    SharedPreferences settings;
    /**
     * Number for the chat link, taken from the "wap" extra, or else from the "wapp" preference.
     */
    private String appnum = "";
    private SupportFab supportFab;

    /**
     * Today's date as day-month-year in the default time zone, fixed when the activity is created
     * and sent by getUserData.
     */
    String tdate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
    /**
     * Starline flag from getKsSatus: "1" lets the Jackpot screen switch over, "0" shows the closed
     * notice, and null (not fetched yet, or failed) makes the tap do nothing.
     */
    private String starstatus;
    /**
     * Jackpot flag, starting at "1"; getKsSatus runs only on the Jackpot screen, so on the
     * Starline screen it stays "1" and the switch always goes ahead.
     */
    private String jpstatus = "1";
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abactivity);

        // Back press opens DrawerActivity and finishes this screen instead of returning to
        // whatever launched it.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                startActivity(new Intent(getApplicationContext(), DrawerActivity.class));
                finish();
            }
        });

        parentLayout = findViewById(android.R.id.content);
        progress = new LoadingDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        // The user can't cancel the dialog, so only the request callbacks close it.
        progress.setCancelable(false);

        swipeRefreshLayout = findViewById(R.id.swipeToRefreshab);
        swipeRefreshLayout.setOnRefreshListener(this);

        hideKeyboard(this);

        gtype = getIntent().getStringExtra("gm");
        appnum = getIntent().getStringExtra("wap");
        // Gate by permission: starline (ks) and jackpot (ab) are the same screen.
        PermissionsCache.init(this);
        // The gate runs before any view or request is set up; a mode other than "ks" or "ab" needs
        // no permission and passes.
        String required = "ks".equals(gtype) ? "starline" : "ab".equals(gtype) ? "jackpot" : null;
        if (required != null && !PermissionsCache.navAllowed(required)) {
            android.widget.Toast.makeText(this, "Not available for your account", android.widget.Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // A missing "wap" extra falls back to the saved number, or to "" if none is stored.
        if (appnum == null) {
            appnum = settings.getString("wapp", "");
        }

        // mobileNumber identifies the user to getWallet and SupportFab; it is "" if not saved.
        mobileNumber = settings.getString("umob", "");

        // Views are looked up before getWallet is called because its callback writes the balance
        // into textViewWallet.
        textViewWallet = findViewById(R.id.aball_wallet);
        textViewDemo = findViewById(R.id.tv_abwappnum);
        textViewHome = findViewById(R.id.tvabab);

        getWallet(mobileNumber);
        textViewHome.setOnClickListener(v -> homeClick(v));
        textViewDemo.setText(appnum);
        textViewDemo.setOnClickListener(v -> whatsAppClick(v));
        // Hide the mobile number button
        textViewDemo.setVisibility(View.GONE);

        // The session id comes from the "usessid" preference, or "" if absent; supportFab is later
        // paused and resumed along with this activity.
        supportFab = SupportFab.attach(this, findViewById(android.R.id.content), mobileNumber, settings.getString("usessid", ""), appnum);

        // Single-select segments: [Starline][Jackpot]. Tap switches the active one.
        boolean onStar = "ks".equals(gtype);
        // The active segment is also made unclickable, and textViewTitle and textViewName point at
        // the active and the other label so they can be retitled later.
        View segActive = findViewById(onStar ? R.id.seg_star : R.id.seg_jack);
        View segOther = findViewById(onStar ? R.id.seg_jack : R.id.seg_star);
        textViewTitle = findViewById(onStar ? R.id.seg_star_text : R.id.seg_jack_text);
        textViewName = findViewById(onStar ? R.id.seg_jack_text : R.id.seg_star_text);
        segActive.setBackgroundResource(R.drawable.bg_segment_on);
        segActive.setClickable(false);
        textViewTitle.setTextColor(ContextCompat.getColor(this, R.color.lightblue));
        textViewTitle.setTypeface(null, android.graphics.Typeface.BOLD);

        if (gtype.equals("ab")) {
            textViewTitle.setText(R.string.jackpot);
            textViewName.setText(R.string.starline);
            getGames();
            // Jackpot also runs getKsSatus, because the open/closed flags that segmentClick checks
            // are fetched only here.
            getKsSatus();
        } else if (gtype.equals("ks")) {
            textViewTitle.setText(R.string.starline);
            textViewName.setText(R.string.jackpot);
            getStar();
        }
        segOther.setOnClickListener(v -> segmentClick(v));
    }

    /**
     * Goes to DrawerActivity and finishes, the same as the back press.
     */
    void homeClick(View view) {
        Intent mainPage = new Intent(getApplicationContext(), DrawerActivity.class);
        startActivity(mainPage);
        finish();
    }

    /**
     * Opens a WhatsApp chat link for appnum with a prefilled greeting, through goToWebPage.
     */
    void whatsAppClick(View view) {
        goToWebPage("https://wa.me/" + appnum + "?text=%20Hi%20Mr%20Admin");
    }

    void segmentClick(View view) {
        Intent intent;
        if (gtype.equals("ab")) {
            if ("0".equals(starstatus)) {
                ResultDialog.info(this, getString(R.string.starline), getString(R.string.closed_for_today_body));
            } else if ("1".equals(starstatus)) {
                // Relaunches this same activity in the other mode, passing appnum along, and
                // finishes the current one so the two modes don't stack up.
                intent = new Intent(getApplicationContext(), ABActivity.class);
                intent.putExtra("gm", "ks");
                intent.putExtra("wap", appnum);
                startActivity(intent);
                finish();
            }
        } else if (gtype.equals("ks")) {
            if ("0".equals(jpstatus)) {
                ResultDialog.info(this, getString(R.string.jackpot), getString(R.string.closed_for_today_body));
            } else {
                intent = new Intent(getApplicationContext(), ABActivity.class);
                intent.putExtra("gm", "ab");
                intent.putExtra("wap", appnum);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Reloads the balance and the games but not the open/closed flags, and retitles the segments
     * with fixed text instead of the string resources used in onCreate.
     */
    @Override
    public void onRefresh() {
        getWallet(mobileNumber);
        if (gtype.equals("ab")) {
            textViewTitle.setText("SG Jackpot");
            textViewName.setText("SG Starline");
            getGames();
        } else if (gtype.equals("ks")) {
            textViewTitle.setText("SG Starline");
            textViewName.setText("SG Jackpot");
            getStar();
        }

        // Stops the swipe spinner at once; the requests are async, so only the dialog shows that
        // loading is still going on.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onPause() {
        // supportFab is still null if onCreate returned early at the permission gate.
        if (supportFab != null) {
            supportFab.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (supportFab != null) {
            supportFab.onResume();
        }
    }

    /**
     * Loads the Jackpot list; getUserData starts alongside it as a separate request and is not
     * awaited.
     */
    private void getGames() {
        progress.show();
        getUserData();
        list.clear();
        Call<List<Games>> call = UrlFile.getInstance1().getMyApi1().getGamesNames();
        call.enqueue(new Callback<List<Games>>() {
            @Override
            public void onResponse(Call<List<Games>> call, Response<List<Games>> response) {
                // A null body, as with an error status, leaves the just-cleared list and the old
                // adapter in place and only closes the dialog.
                gameslist = response.body();
                if (gameslist != null) {
                    for (int i = 0; i < gameslist.size(); i++) {
                        setGameId(ABActivity.this, gameslist.get(i).getId());
                        setGameName(ABActivity.this, gameslist.get(i).getGmnm());
                        setGameType(ABActivity.this, gameslist.get(i).getGtym());
                        setGameOid(ABActivity.this, gameslist.get(i).getOid());
                        setGameTimeStatus(ABActivity.this, gameslist.get(i).getTymstatus());
                        // Each game's fields pass through the scratch fields and come back out in
                        // row order, with the current mode appended.
                        getList(ABActivity.this).add(new String[]{
                                getGameId(ABActivity.this),
                                getGameName(ABActivity.this),
                                getGameType(ABActivity.this),
                                getGameOid(ABActivity.this),
                                getGameTimeStatus(ABActivity.this),
                                getGtype(ABActivity.this)
                        });
                    }
                    RecyclerView recyclerView = findViewById(R.id.abgamesRecycler);
                    recyclerView.setNestedScrollingEnabled(false);
                    getApplicationContext();
                    // A new layout manager and adapter are set on every load instead of refreshing
                    // the existing adapter.
                    recyclerView.setLayoutManager(new LinearLayoutManager(ABActivity.this));
                    if (getApplicationContext() != null) {
                        RecyclerView.Adapter<?> gameAdapter = new AdptGames(ABActivity.this, getList(ABActivity.this));
                        recyclerView.setAdapter(gameAdapter);
                    }
                }
                // The dialog closes after any response, with or without a body.
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<List<Games>> call, Throwable t) {
                // ApiError.show reports the failure; the list is not touched.
                progress.dismiss();
                ApiError.show(ABActivity.this, t);
            }
        });
    }

    /**
     * getGtype supplies the sixth entry of each row.
     */
    public static String getGtype(ABActivity abActivity) {
        return abActivity.gtype;
    }

    /**
     * Same flow as getGames, but it fetches the Starline list through getGamesStar.
     */
    private void getStar() {
        progress.show();
        getUserData();
        list.clear();
        Call<List<Games>> call = UrlFile.getInstance1().getMyApi1().getGamesStar();
        call.enqueue(new Callback<List<Games>>() {
            @Override
            public void onResponse(Call<List<Games>> call, Response<List<Games>> response) {
                gameslist = response.body();
                if (gameslist != null) {
                    for (int i = 0; i < gameslist.size(); i++) {
                        setGameId(ABActivity.this, gameslist.get(i).getId());
                        setGameName(ABActivity.this, gameslist.get(i).getGmnm());
                        setGameType(ABActivity.this, gameslist.get(i).getGtym());
                        setGameOid(ABActivity.this, gameslist.get(i).getOid());
                        setGameTimeStatus(ABActivity.this, gameslist.get(i).getTymstatus());
                        getList(ABActivity.this).add(new String[]{
                                getGameId(ABActivity.this),
                                getGameName(ABActivity.this),
                                getGameType(ABActivity.this),
                                getGameOid(ABActivity.this),
                                getGameTimeStatus(ABActivity.this),
                                getGtype(ABActivity.this)
                        });
                    }
                    RecyclerView recyclerView = findViewById(R.id.abgamesRecycler);
                    recyclerView.setNestedScrollingEnabled(false);
                    getApplicationContext();
                    recyclerView.setLayoutManager(new LinearLayoutManager(ABActivity.this));
                    if (getApplicationContext() != null) {
                        RecyclerView.Adapter<?> gameAdapter = new AdptGames(ABActivity.this, getList(ABActivity.this));
                        recyclerView.setAdapter(gameAdapter);
                    }
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<List<Games>> call, Throwable t) {
                progress.dismiss();
                ApiError.show(ABActivity.this, t);
            }
        });
    }

    /**
     * Fetches the Starline and Jackpot open/closed flags; they are stored only when status is
     * "true".
     */
    private void getKsSatus() {
        progress.show();
        Call<KsStatus> call = UrlFile.getInstance1().getMyApi1().getKsStaus();
        call.enqueue(new Callback<KsStatus>() {
            @Override
            public void onResponse(Call<KsStatus> call, Response<KsStatus> response) {
                KsStatus ksstat = response.body();
                if (ksstat == null) {
                    progress.dismiss();
                } else if (Objects.equals(ksstat.getStatus(), "true")) {
                    setStarstatus(ABActivity.this, ksstat.getStarstatus());
                    setJpstatus(ABActivity.this, ksstat.getJpstatus());
                    progress.dismiss();
                } else if (Objects.equals(ksstat.getStatus(), "false")) {
                    progress.dismiss();
                }
            }

            @Override
            public void onFailure(Call<KsStatus> call, Throwable t) {
                // Unlike the other loaders, a failure here is only logged, with no message to the
                // user.
                Log.e("error", String.valueOf(t.getMessage()));
                progress.dismiss();
            }
        });
    }

    /**
     * Returns the live list, not a copy.
     */
    public static List getList(ABActivity abActivity) {
        return abActivity.list;
    }

    /**
     * Hides the soft keyboard; when nothing has focus, a new unattached View stands in so the call
     * has a view to take a window token from.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager)
                activity.getSystemService(INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getGameId(ABActivity abActivity) {
        return abActivity.gameId;
    }

    public static String getGameName(ABActivity abActivity) {
        return abActivity.gameName;
    }

    public static String getGameType(ABActivity abActivity) {
        return abActivity.gameType;
    }

    public static String getGameOid(ABActivity abActivity) {
        return abActivity.gameOid;
    }

    public static Services getUser(ABActivity abActivity) {
        return abActivity.user;
    }

    public static String getGameTimeStatus(ABActivity abActivity) {
        return abActivity.gameTimeStatus;
    }

    public static void setJpstatus(ABActivity abActivity, String jpstat) {
        abActivity.jpstatus = jpstat;
    }

    public static void setStarstatus(ABActivity abActivity, String starstat) {
        abActivity.starstatus = starstat;
    }

    public static void setGameId(ABActivity abActivity, String gameId) {
        abActivity.gameId = gameId;
    }

    public static void setGameName(ABActivity abActivity, String gameName) {
        abActivity.gameName = gameName;
    }

    public static void setGameType(ABActivity abActivity, String gameType) {
        abActivity.gameType = gameType;
    }

    public static void setGameOid(ABActivity abActivity, String gameOid) {
        abActivity.gameOid = gameOid;
    }

    public static void setGameTimeStatus(ABActivity abActivity, String gameTimeStatus) {
        abActivity.gameTimeStatus = gameTimeStatus;
    }

    public static void setUser(ABActivity abActivity, Services user) {
        abActivity.user = user;
    }

    /**
     * Sends tdate and stores the reply in user; if its status is "false", an alert asks the user
     * to check the device time.
     */
    public void getUserData() {
        progress.show();
        Call<Services> call = UrlFile.getInstance1().getMyApi1().getUserData(tdate);
        call.enqueue(new Callback<Services>() {
            @Override
            public void onResponse(Call<Services> call, Response<Services> response) {
                setUser(ABActivity.this, response.body());
                if (getUser(ABActivity.this) != null && Objects.equals(getUser(ABActivity.this).getStatus(), "false")) {
                    progress.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(ABActivity.this);
                    builder.setTitle("Time Error");
                    builder.setMessage("Please check mobile time");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    // Not cancelable and with no buttons, the alert can't be closed with back or
                    // an outside tap.
                    builder.setCancelable(false);

                    builder.show();
                }
                // dismiss runs on both paths; dismissing a dialog that is already hidden has no
                // effect.
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<Services> call, Throwable t) {
                progress.dismiss();
                ApiError.show(ABActivity.this, t);
            }
        });
    }

    /**
     * Fetches the wallet for the given mobile number: "true" shows the balance, "false" shows the
     * server's message in a toast, and a null body only closes the dialog.
     */
    public void getWallet(String usermob) {
        progress.show();
        Call<UserLogin> call = UrlFile.getInstance1().getMyApi1().getWallet(usermob);
        call.enqueue(new Callback<UserLogin>() {
            @Override
            public void onResponse(Call<UserLogin> call, Response<UserLogin> response) {
                UserLogin resp = response.body();

                if (resp == null) {
                    progress.dismiss();
                } else if (Objects.equals(resp.getStatus(), "true")) {
                    textViewWallet.setText(resp.getWallet());
                    progress.dismiss();
                } else if (Objects.equals(resp.getStatus(), "false")) {
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserLogin> call, Throwable t) {
                progress.dismiss();
                ApiError.show(ABActivity.this, t);
            }
        });
    }

    /**
     * Opens the given string as a URI with ACTION_VIEW; if no installed app handles it,
     * startActivity throws ActivityNotFoundException.
     */
    public void goToWebPage(String appPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(appPkg));
        startActivity(intent);
    }

}
