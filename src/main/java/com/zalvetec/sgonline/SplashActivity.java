/*
 * Runs the startup version check and sends the user to login, an update sheet, a developer gate or
 * an offline card. onCreate picks the API base, getVer builds the request on a worker thread and
 * enqueues it on the main thread, and the callback either continues through updateApp or hands
 * failures to verFailed. verFailed retries with doubling delays, and after that rescueBases looks
 * for a new base once. The retry button resets verTries and basesRescued to start over. A separate
 * path reads config from the realtime database into static fields and fetches an OAuth token off
 * the main thread.
 */
package com.zalvetec.sgonline;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalvetec.sgonline.api.files.Bases;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.GetUPI;
import com.zalvetec.sgonline.update.UpdateSheet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Objects;

public class SplashActivity extends AppCompatActivity {
    /**
     * Static and shared across the app; onCreate replaces it with the base from Bases, and
     * ConfigListener sets it back to this literal on every snapshot.
     */
    public static String apiBase = "https://backend.example/api2/index.php/api/";
    /**
     * Filled from the database child "ins"; null until the first snapshot arrives.
     */
    public static String value2;
    /**
     * Counts the first send too, so one request plus three delayed retries come before the rescue
     * path.
     */
    private static final int VER_MAX_TRIES = 4;
    String v_url;
    String vcode;
    String vtype;
    public static String fcmUrl;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseDatabase database;

    /**
     * Failures seen in the current round; set back to 0 after a successful rescue or a retry tap.
     */
    private int verTries = 0;
    /**
     * Bound to the main looper so retries re-enqueue from the UI thread; onDestroy clears it.
     */
    private final Handler verRetry = new Handler(Looper.getMainLooper());
    /**
     * Set when a rescue starts, so the next exhausted round goes to the offline card instead of
     * rescuing again.
     */
    private boolean basesRescued = false;
    private String lastSpares = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setStatusBarColor(Color.parseColor("#6A0129"));
        getWindow().setNavigationBarColor(Color.parseColor("#42001A"));

        // Dismiss notification 7301 if it is still showing.
        try { NotificationManagerCompat.from(this).cancel(7301); } catch (Exception ignored) {}

        // Replaces the default literal with the base Bases currently holds, before the first
        // version check.
        apiBase = Bases.current(this);
getVer();
    }

    /**
     * On API 30 and up it returns false and opens the all-files settings screen unless the app is
     * a storage manager or in legacy mode, and it does so even if that launch throws. On API 29
     * without legacy storage it returns false only when the launch succeeded, and true if the
     * launch threw. Below API 29 it returns true. The settings screen uses request code 200.
     */
    private boolean hasManageExternalStoragePermission() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager() && !Environment.isExternalStorageLegacy()) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                    intent.setData(Uri.parse("package:com.zalvetec.sgonline"));
                    startActivityForResult(intent, 200);
                } catch (Exception ignored) {}
                return false;
            }
        } else if (sdk >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                intent.setData(Uri.parse("package:com.zalvetec.sgonline"));
                startActivityForResult(intent, 200);
                return false;
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }

    private void getVer() {
        // Both values are read on the main thread; the developer-options flag goes to the server
        // as "1" or "0".
        String did = DevGate.deviceId(this);
        String usd = DevGate.devOptionsOn(this)
                ? "1" : "0";
        // The request is built off the main thread; the result hops back to it.
        new Thread(() -> fetchVersion(did, usd), "sg-splash").start();
    }

    /**
     * Runs on the sg-splash thread. Both outcomes hop to the UI thread, and the failure path
     * checks that the activity is still alive before it touches views.
     */
    private void fetchVersion(String did, String usd) {
        Call<GetUPI> call_ping;
        try {
            call_ping = UrlFile.getInstance1().getMyApi1().getVer(did, usd);
        } catch (Throwable t) {
            // Building the request failed: show the offline screen.
            runOnUiThread(() -> {
                if (!isFinishing() && !isDestroyed()) showSplashOffline();
            });
            return;
        }
        final Call<GetUPI> req = call_ping;
        runOnUiThread(() -> sendVerSafely(req));
    }

    void sendVerSafely(Call<GetUPI> call_ping){
        // The worker thread may finish after the user has left the splash; without this guard a
        // dead activity would still enqueue the request.
        if(isFinishing() || isDestroyed()) return;
        sendVer(call_ping);
    }

    private void sendVer(Call<GetUPI> call_ping){

            call_ping.enqueue(new Callback<GetUPI>() {
                @Override
                public void onResponse(@NonNull Call<GetUPI> call, @NonNull Response<GetUPI> response) {

                    // Only a real 200 with a body counts as success; anything else
                    // gets the same retry handling as a network failure.
                    int code = response.code();
                    if (code != 200) {
                        // Passing the anonymous callback itself lets a retry re-enqueue with the
                        // same handling.
                        verFailed(call, this);
                        return;
                    }

                    GetUPI responseBody = response.body();
                    if (responseBody == null) {
                        verFailed(call, this);
                        return;
                    }

                    // "true" continues and "false" shows the server message as a toast and stays
                    // here. Any other status, or a null one, does nothing further.
                    if (Objects.equals(responseBody.getStatus(), "true")){

                        // updateApp reads these three as the version type, the version code and
                        // the download address.
                        vtype=responseBody.getApi_sts();
                        vcode=responseBody.getMessage();
                        v_url=responseBody.getApi_limit();
                        lastSpares = responseBody.spares;

                        // With developer options on, the server decides whether
                        // this device may continue.
                        if (DevGate.devOptionsOn(SplashActivity.this)) {
                            // Anything other than exactly "1" denies, and the verdict is stored
                            // through DevGate before it is acted on.
                            boolean allowed = "1".equals(responseBody.getDev_allow());
                            DevGate.setAllowed(SplashActivity.this, allowed);
                            if (!allowed) {
                                startActivity(DevGate.gateIntent(SplashActivity.this));
                                // finish() followed by return keeps this screen from also going on
                                // to updateApp.
                                finish();
                                return;
                            }
                        }

                        updateApp(vcode, vtype, v_url);

                        }
                    else if(Objects.equals(responseBody.getStatus(), "false")){
                        Toast.makeText(getApplicationContext(), responseBody.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                }
                @Override
                public void onFailure(@NonNull Call<GetUPI> call, @NonNull Throwable t) {
                   // Network errors share one retry counter with non-200 and empty answers.
                   verFailed(call, this);
                }
            });
    }

    private void updateApp(String vCode, String vType, String vUrl) {
        // Save the spare addresses from the latest answer.
        Bases.homewardCheck(getApplicationContext());
        Bases.saveSpares(getApplicationContext(), lastSpares);
        int currentVersionCode = 0;
        int serverVersionCode = 0;

        PackageInfo pInfo = null;
        try {
            pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the package lookup throws, the installed version stays 0.
            currentVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // An empty or non-numeric version from the server counts as 0.
        try {
            // A null code becomes empty so it fails parsing like any other bad input, and trimming
            // lets " 42 " parse as 42.
            String tv = (vCode == null) ? "" : vCode.trim();
            serverVersionCode = Integer.parseInt(tv);
        } catch (NumberFormatException ignored) {}

        // Example: server "15" against installed 14 shows the sheet, while "14" or "abc" (counted
        // as 0) goes to login. A bad server value never asks for an update, because 0 is not above
        // any installed version.
        if (serverVersionCode > currentVersionCode) {
            // newer version on the server: show the update sheet
            if (!isFinishing() && !isDestroyed())
                UpdateSheet.show(this, serverVersionCode, vUrl, vType, true,
                        new GenericCallbacks(5, this));
        } else {
            Intent intent = new Intent(getApplicationContext(), Login.class);
            startActivity(intent);
            // Closes this splash and the activities below it in the task, so pressing back does
            // not return here.
            finishAffinity();
        }
    }

    /** Retries the version check with growing delays, up to VER_MAX_TRIES
     *  attempts; after that tries to rescue the bases. */
    private void verFailed(Call<GetUPI> call, Callback<GetUPI> cb){
        if (isFinishing() || isDestroyed()) return;
        // Post-increment means the delay uses the count from before this failure. Trace: failure 1
        // waits 1000 << 0 ms = 1s, failure 3 waits 1000 << 2 ms = 4s, and failure 4 makes verTries
        // 4, reaches VER_MAX_TRIES and rescues without waiting.
        int attempt = verTries++;
        if (verTries >= VER_MAX_TRIES) {
            rescueBases();
            return;
        }
        // 1s, 2s, 4s
        verRetry.postDelayed(() -> {
            if (isFinishing() || isDestroyed()) return;
            // A Retrofit Call can be executed only once, so each retry enqueues a fresh clone of
            // the original request.
            call.clone().enqueue(cb);
        }, 1000L * (1L << attempt));
    }

    /** Looks for a working base once in the background; a second call goes
     *  straight to the offline screen. */
    private void rescueBases() {
        if (basesRescued) { showSplashOffline(); return; }   // rescue once, then the offline screen
        // Set before the thread starts, and only the retry button clears it, so a later round that
        // fails again cannot start a second rescue.
        basesRescued = true;
        TextView status = findViewById(R.id.splash_status);
        if (status != null) status.setText(R.string.loading);
        new Thread(() -> {
            String newBase = Bases.resolveBlocking(this);
            runOnUiThread(() -> onBasesRescued(newBase));
        }).start();
    }

    /**
     * Runs on the UI thread after the blocking lookup. A non-null base restarts the round from
     * zero but leaves basesRescued set, so four more failures go straight to the offline card.
     */
    void onBasesRescued(String newBase) {
        if (isFinishing() || isDestroyed()) return;
        if (newBase != null) {
            verTries = 0;
            getVer();   // one more pass against whatever base we now trust
        } else {
            showSplashOffline();
        }
    }

    /** Offline card with a retry button that restarts the version check. */
    private void showSplashOffline() {
        // Each view is null-checked, so a layout without one of them still updates the parts it
        // has.
        View spinner   = findViewById(R.id.splash_spinner);
        TextView status = findViewById(R.id.splash_status);
        Button retry   = findViewById(R.id.splash_retry);
        if (spinner != null) spinner.setVisibility(View.GONE);
        if (status != null) status.setText(R.string.splash_offline);
        if (retry != null) {
            retry.setVisibility(View.VISIBLE);
            // Setting the listener on each offline display replaces the previous one instead of
            // adding another.
            retry.setOnClickListener(v -> {
                verTries = 0;
                basesRescued = false;   // allow a fresh rescue
                if (spinner != null) spinner.setVisibility(View.VISIBLE);
                if (status != null) status.setText(R.string.loading);
                retry.setVisibility(View.GONE);
                getVer();
            });
        }
    }

    @Override
    public void onDestroy() {
        verRetry.removeCallbacksAndMessages(null);   // no stray pings on a dead screen
        super.onDestroy();
    }

    /**
     * This needs fcmUrl to hold the address of a credential file first. Every IO or URL failure is
     * rethrown unchecked.
     */
    public void getToken(){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Network access happens on the calling thread, so lift StrictMode's checks.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            // A null fcmUrl makes this constructor throw MalformedURLException, which comes out as
            // a RuntimeException.
            URL url = new URL(fcmUrl);

            InputStream STREAM = url.openStream();

            GoogleCredential googleCredential = null;
            try {
                // Builds a service credential from the downloaded stream and limits it to the
                // database and email scopes.
                googleCredential = GoogleCredential.fromStream(STREAM)
                        .createScoped(
                                Arrays.asList(
                                        "https://www.googleapis.com/auth/firebase.database",
                                        "https://www.googleapis.com/auth/userinfo.email"
                                )
                        );
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            try {
                    // Makes the network request that obtains the access token, on the calling
                    // thread.
                    googleCredential.refreshToken();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void geturl(){
        // addValueEventListener fires once with the current root value and again on every later
        // change, and each firing starts another dispatcher thread.
        database = FirebaseDatabase.getInstance();
        // The listener fills fcmUrl and value2 from the database snapshot.
        database.getReference().addValueEventListener(new ConfigListener(this));
    }

    /**
     * Copies config from the database root into SplashActivity's static fields and starts the
     * token request.
     */
    static class ConfigListener implements ValueEventListener {
        final SplashActivity activity;

        public ConfigListener(SplashActivity activity) {
            this.activity = activity;
        }

        public static void runTokenRequest(ConfigListener listener) {
            listener.requestToken();
        }

        /**
         * Catches everything getToken throws, including the unchecked wrappers of IO and URL
         * errors, so a failed token fetch never reaches the thread that called it.
         */
        private void requestToken() {
            try {
                this.activity.getToken();
            } catch (Exception e) {
                // best effort
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError e) {
            // A cancelled read only logs, so fcmUrl and value2 keep their previous values.
            Log.w("TAG", "Failed to read value.", e.toException());
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // On every snapshot this replaces the base that onCreate took from Bases.
            SplashActivity.apiBase="https://backend.example/api2/index.php/api/";
            // fcmUrl is read from the "fcm" child and value2 from the "ins" child, each converted to
            // String.
            SplashActivity.fcmUrl= dataSnapshot.child("fcm").getValue(String.class);
            // getValue returns null when the child is absent, which leaves the field null.
            SplashActivity.value2= dataSnapshot.child("ins").getValue(String.class);
            // apiBase was just set to a non-empty literal, so this check always passes and getToken runs
            // on a new thread.
            if(!SplashActivity.apiBase.isEmpty()){
                RunnableDispatcher dispatcher = new RunnableDispatcher(3, this);
                new Thread(dispatcher).start();
            }
        }
    }
}
