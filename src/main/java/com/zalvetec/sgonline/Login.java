/*
 * Runs the sign-in screen. It prefills the mobile number and password saved by the last successful
 * sign-in, and sends them to the usrLogin call along with the Firebase messaging token, a session
 * id and the device id. SignInCallback stores the results in default shared preferences and opens
 * the next screen, or shows a popup whose action can start device verification through getAdmin.
 * When credentials are saved, onCreate may show one automatic biometric prompt or, failing that,
 * one M-PIN prompt; both end by filling the fields and clicking the login button. A forgotten
 * M-PIN is reset by requesting a key, checking an OTP and then setting a new M-PIN.
 */
package com.zalvetec.sgonline;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.os.ExecutorCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalvetec.sgonline.api.files.AuthToken;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.AddMoney;
import com.zalvetec.sgonline.api.response.Admin;
import com.zalvetec.sgonline.api.response.UserLogin;
import com.zalvetec.sgonline.firebasedir.NotificationHelper;
import com.zalvetec.sgonline.firebasedir.NotificationPrefs;
import com.zalvetec.sgonline.livechat.NotificationChannels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.TextInputs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class Login extends AppCompatActivity {

    /**
     * Used as the description of both notification channels created in onCreate.
     */
    public static final String CHANNEL_DESC = "DESC";

   Button buttonLogin, buttonRegister;
   EditText  editTextMob, editTextPass;
   TextView  textViewFP;
    /**
     * Session values are filled asynchronously once the messaging token arrives. Until then, utkn
     * and usessid stay empty strings, and a login submitted before that sends them empty.
     */
    String umob="", utkn="", usessid="", dev_id="", token="", savedPassword ="", savedMobile="";
    SharedPreferences settings;
    /**
     * The editor is shared with SignInCallback, which writes the signed-in values through it and
     * commits them.
     */
    SharedPreferences.Editor editor;

    ProgressDialog progress;

   /**
    * Registered as a field initializer because AndroidX requires result launchers to be registered
    * before the activity is started. LoginCallback receives the grant result.
    */
   private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new LoginCallback(this));

    /**
     * Below API 33 this does nothing, so it never subscribes to "noti" there. If a rationale
     * should be shown, it neither requests the permission nor subscribes.
     */
    private void askNotificationPermission() {
        // Only needed on API level 33 (TIRAMISU) and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                FirebaseMessaging fm = FirebaseMessaging.getInstance();
                // The topic subscription happens only once the permission is held. After a grant,
                // onPermissionResult calls this method again and reaches this branch.
                fm.subscribeToTopic("noti");

            } else if (!shouldShowRequestPermissionRationale(POST_NOTIFICATIONS)) {
                // Directly ask for the permission
                requestPermissionLauncher.launch(POST_NOTIFICATIONS);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        askNotificationPermission();
        final Context ctx = getApplicationContext();
        Looper.myQueue().addIdleHandler(new ContextIdleHandler(ctx, 2));
        Intent intent = getIntent();
        Uri data = intent.getData();

        // A launching URI needs at least two path segments before indexes 0 and 1 are read. For
        // example, the path /w1/500 gives wallet "w1" and amount "500", and "500" is toasted.
        if(data != null && data.getPathSegments().size() >= 2) {
            String temp = data.getScheme();
            String host = data.getHost();
            List<String> segments = data.getPathSegments();
            String wallet = segments.get(0);
            String amount = segments.get(1);
            Toast.makeText(this, amount, Toast.LENGTH_SHORT).show();
        }

        // NotificationChannel exists only from API 26, so the channels are built under this check.
        // createNotificationChannels registers both in one call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channels to show notifications.
            NotificationChannel defaultChannel = NotificationChannels.newChannel(NotificationHelper.DEFAULT_CHANNEL, NotificationPrefs.label(NotificationPrefs.TYPE_RESULTS));
            defaultChannel.setDescription(CHANNEL_DESC);
            NotificationChannel altChannel = NotificationChannels.newAppUpdateChannel(getString(R.string.upd_channel));
            altChannel.setDescription(CHANNEL_DESC);
            ArrayList<NotificationChannel> channels = new ArrayList<>();
            channels.add(defaultChannel);
            channels.add(altChannel);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannels(channels);
        }
        NotificationHelper.ensureAllChannels(this);
     // The loading dialog cannot be cancelled, so the user cannot dismiss it while a request is
     // pending. Each response handler dismisses it explicitly.
     progress = new LoadingDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false);
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = settings.edit();
        // "umob" and "strp" are written by SignInCallback after a successful sign-in. On first run
        // both default to "", which hides the biometric and M-PIN buttons.
        savedMobile = settings.getString("umob", "");
         savedPassword = settings.getString("strp", "");

        editTextMob = findViewById(R.id.mobile_num);
        editTextPass = findViewById(R.id.user_password);
        editTextMob.setText(savedMobile);
        editTextPass.setText(savedPassword);
        buttonRegister = findViewById(R.id.btn_sing_up);
        textViewFP = findViewById(R.id.forgot_password);
        umob = editTextMob.getText().toString();
        dev_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The token arrives on a later callback, not during onCreate. On failure nothing is set,
        // and the session values remain empty.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            token = task.getResult();
                            utkn = token;
                            // The session id is the device id with the token appended; for
                            // example, device id "abc" and token "xyz" give "abcxyz".
                            usessid = dev_id + utkn;
                            editor.putString("token", utkn);
                            // commit writes synchronously, so the stored token is on disk before
                            // the listener returns.
                            editor.commit();

                        }
                    }
                });
        buttonLogin = findViewById(R.id.btn_login);
        buttonLogin.setOnClickListener(v -> submitLogin(v));
        textViewFP.setOnClickListener(v -> openForgotPassword(v));


        // Biometric entry point; shown in biometric() when
        // credentials are saved + enabled + supported.
        findViewById(R.id.btn_biometric).setOnClickListener(v -> onBiometricClick(v));
        // M-PIN login entry point; shown in mpin() when a
        // session + M-PIN are available.
        findViewById(R.id.btn_mpin).setOnClickListener(v -> onMpinClick(v));
        // At most one automatic prompt appears per launch: the M-PIN prompt is tried only when the
        // biometric prompt was not shown.
        biometric(false);
        if (!biometricShown) mpin(false);

        buttonRegister.setOnClickListener(v -> openRegistration(v));

    }

    /**
     * These flags limit each automatic prompt to once per activity instance. Clicks bypass them.
     */
    private boolean biometricShown = false;
    private boolean mpinShown = false;

    /**
     * How it decides: the button's visibility is refreshed on every call, before any early return,
     * so it always reflects the current saved credentials, the setting and device support. A click
     * when any of these is missing only shows a toast.
     */
    private void biometric(boolean isUserClick) {
        View btnBio = findViewById(R.id.btn_biometric);
        boolean hasSession = !savedMobile.isEmpty() && !savedPassword.isEmpty();
        boolean enabled = settings.getBoolean("biometric_login", false);
        // canAuthenticate returns BIOMETRIC_SUCCESS, which is 0, when the device can authenticate
        // right now.
        boolean supported = BiometricManager.from(this).canAuthenticate() == 0;

        btnBio.setVisibility(hasSession && enabled && supported ? View.VISIBLE : View.GONE);

        if (!hasSession || !enabled || !supported) {
            if (isUserClick) Toast.makeText(this, "Turn on fingerprint login in Settings first", Toast.LENGTH_SHORT).show();
            return;
        }
        // The automatic prompt runs only once; a user click always prompts.
        if (!isUserClick && biometricShown) return;
        biometricShown = true;

        BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Error 13: the negative button was pressed -> switch to the M-PIN flow.
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON && com.zalvetec.sgonline.Mpin.isOn(Login.this)) {
                    mpin(true);
                }
            }
            @Override
            public void onAuthenticationSucceeded(
                    BiometricPrompt.AuthenticationResult result) {
                // On success it reuses the normal login path: the fields are filled from the saved
                // values and submitLogin runs through the button click.
                editTextMob.setText(savedMobile);
                editTextPass.setText(savedPassword);
                buttonLogin.performClick();
            }
        };

        Executor executor;
        // Both branches give an executor on the main thread. The callbacks touch views, so they
        // must run there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            executor = ContextCompat.getMainExecutor(this);
        }
        else
        {
            Handler handler = new Handler(getMainLooper());
            executor = ExecutorCompat.create(handler);
        }

        if (executor == null) {
            throw new IllegalArgumentException("Executor must not be null.");
        }
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, authenticationCallback);

        // The negative button reads use_mpin when M-PIN is on, and use_password otherwise. Only in
        // the first case does pressing it open the M-PIN dialog.
        String negativeText = getString(Mpin.isOn(this) ? R.string.use_mpin : R.string.use_password);
        // The builder checks the title and the negative text; the prompt checks the fragment
        // manager and shows the system dialog.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Log in to SG Online")
                .setSubtitle(savedMobile)
                .setNegativeButtonText(negativeText)
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                .build();
        // BIOMETRIC_WEAK also accepts weaker biometric classes, not just strong ones.
        biometricPrompt.authenticate(promptInfo);
    }

    void onBiometricClick(View v) {
        biometric(true);
    }

    void onMpinClick(View v) {
        mpin(true);
    }

    /**
     * Mirrors biometric(): visibility is refreshed first. A session and an enabled M-PIN are both
     * required, and the automatic prompt runs only once.
     */
    private void mpin(boolean isUserClick) {
        View btnMpin = findViewById(R.id.btn_mpin);
        boolean hasSession = !savedMobile.isEmpty() && !savedPassword.isEmpty();
        boolean mpinOn = com.zalvetec.sgonline.Mpin.isOn(this);
        btnMpin.setVisibility(hasSession && mpinOn ? View.VISIBLE : View.GONE);

        if (!hasSession || !mpinOn) {
            if (isUserClick) Toast.makeText(this, getString(R.string.mpin_turn_on_first), Toast.LENGTH_SHORT).show();
            return;
        }
        // The automatic prompt runs only once; a user click always prompts.
        if (!isUserClick && mpinShown) return;
        mpinShown = true;

        // The dialog is given the saved mobile number. LoginCallback and the dispatcher receive
        // its outcomes.
        com.zalvetec.sgonline.Mpin.askDialog(this, savedMobile, new LoginCallback(this), null,
                new RunnableDispatcher(7, this));
    }

    private void loginWithSavedCredentials() {
        editTextMob.setText(savedMobile);
        editTextPass.setText(savedPassword);
        buttonLogin.performClick();
    }

    // Entry points used by the callback classes.
    public static void forgotMpin(Login login) {
        login.forgotMpin();
    }

    public static void onPermissionResult(Login login, Boolean isGranted) {
        login.onPermissionResult(isGranted);
    }

    public static void loginWithSavedCredentials(Login login) {
        login.loginWithSavedCredentials();
    }

    public static void resetMpinShown(Login login) {
        login.mpinShown = false;
    }

    public static void fetchAdmin(Login login) {
        login.getAdmin();
    }

    public static void promptMpin(Login login) {
        login.mpin(true);
    }

    private void forgotMpin() {
        // Non-digits are stripped, and exactly ten digits must remain. For example, "98765-43210"
        // becomes "9876543210" and passes, while "+91 9876543210" leaves twelve digits and shows
        // the no-account error.
        String mob10 = savedMobile == null ? "" : savedMobile.replaceAll("\\D", "");
        if (mob10.length() != 10) {
            ResultDialog.error(this, getString(R.string.mpin_forgot_no_account));
            return;
        }
        progress.show();
        UrlFile.getInstance1().getMyApi1().createKey(mob10).enqueue(new Callback<AddMoney>(){
            @Override
            public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                progress.dismiss();
                AddMoney r = response.body();
                // Status is the string "true", not a boolean. Any other value, or a missing body,
                // shows the server message or the fallback text.
                if (r != null && r.getStatus() != null && r.getStatus().equals("true")) {
                    askOtpThenSetMpin(mob10);
                } else {
                    ResultDialog.error(Login.this,
                            (r != null && r.getMessage() != null)
                                    ? r.getMessage()
                                    : getString(R.string.mpin_forgot_send_failed));
                }
            }

            @Override
            public void onFailure(Call<AddMoney> call, Throwable throwable) {
                ApiError.message(Login.this, throwable);
                progress.dismiss();
                ResultDialog.error(Login.this, getString(R.string.mpin_forgot_send_failed));
            }
        });
    }

    private void askOtpThenSetMpin(String mob10) {
        // The layout is inflated without a parent because the AlertDialog supplies the window. The
        // transparent background lets the layout's own drawable show.
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_otp_entry, null, false);
        ((TextView)content.findViewById(R.id.otp_sub)).setText(getString(R.string.mpin_forgot_otp_body, mob10));
        EditText otp = content.findViewById(R.id.otp_input);
        TextView err = content.findViewById(R.id.otp_error);
        AlertDialog otpDialog = new AlertDialog.Builder(this).setView(content).setCancelable(false).create();
        if (otpDialog.getWindow() != null) otpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        content.findViewById(R.id.otp_cancel).setOnClickListener(v -> dismissDialog(otpDialog, v));
        content.findViewById(R.id.otp_verify).setOnClickListener(v -> {
            String enteredOtp = TextInputs.textOf(otp);
            // An empty entry shows the hint in the error view and sends nothing. Otherwise the old
            // error is cleared and the dialog stays open, so a failed check can report into it.
            if (enteredOtp.isEmpty()) { err.setText(getString(R.string.mpin_forgot_otp_hint)); return; }
            err.setText("");
            verifyOtpThenSetMpin(mob10, enteredOtp, otpDialog, err);
        });
        otpDialog.show();
    }

    static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The OTP dialog and error view are handed to MpinResetCallback, which closes the dialog only
     * when the OTP is accepted.
     */
    private void verifyOtpThenSetMpin(String mob10, String otp, AlertDialog otpDialog, TextView err) {
        progress.show();
        UrlFile.getInstance1().getMyApi1().dcreateKey(mob10, otp).enqueue(new MpinResetCallback(this, err, otpDialog));
    }

    public void goToWebPage(String webpage)
    {
        Intent window = new Intent(Intent.ACTION_VIEW);
        window.setData(Uri.parse(webpage));
        startActivity(window);
    }

    private void userlogin(String umob, String ustyp, String cdid, String cdns, String ddid, String sver) {
        // Parameters map in order: mobile, password, messaging token, session id, device id,
        // version code. SignInCallback keeps the mobile and the session id for saving.
        UrlFile.getInstance1().getMyApi1().usrLogin(umob, ustyp, cdid, cdns, ddid, sver).enqueue(new SignInCallback(this, umob, cdns));
    }

     private void getAdmin() {

        // Device verification flow. Status "false" only dismisses, and status "true" branches on
        // getVdev. A missing body or status shows the generic server error.
        progress.show();

        Call<Admin> newcall = UrlFile.getInstance1().getMyApi1().getAdmin();
        newcall.enqueue(new Callback<Admin>(){
            @Override
            public void onResponse(Call<Admin> call, Response<Admin> response) {
                Admin r = response.body();
                if(r != null && r.getStatus() != null)
                {
                    if(r.getStatus().equals("false"))
                    {
                        progress.dismiss();
                    }
                    else if(r.getStatus().equals("true"))
                    {
                        // For vdev "0", it opens OTPActivity with otype "0" and then a chat link
                        // built from getWapp() and the typed mobile. The link starts after
                        // OTPActivity, so the chat opens on top. For vdev "1", it opens
                        // OTPActivity with otype "2". Any other value only dismisses.
                        if("0".equals(r.getVdev())) {
                            Intent intent = new Intent(getApplicationContext(), OTPActivity.class);
                            intent.putExtra("rmob", editTextMob.getText().toString());
                            intent.putExtra("otype", "0");
                            startActivity(intent);
                            String url = "https://wa.me/"+r.getWapp()+"?text=%20Hi%20Admin%20Verify%20Device%20" + editTextMob.getText().toString();
                            goToWebPage(url);
                        }
                        else if("1".equals(r.getVdev())) {
                            Intent intent = new Intent(getApplicationContext(), OTPActivity.class);
                            intent.putExtra("rmob", editTextMob.getText().toString());
                            intent.putExtra("otype", "2");
                            startActivity(intent);
                        }
                        progress.dismiss();
                    }
                }
                else
                {
                    progress.dismiss();
                    ApiError.showServer(Login.this, null, null);
                }
            }

            @Override
            public void onFailure(Call<Admin> call, Throwable throwable) {
                progress.dismiss();

                ApiError.show(Login.this, throwable);
            }
        });
    }

    /**
     * Applies the stored topic preferences, then subscribes to topics "2" through "10" (nine
     * topics). Any exception is logged rather than thrown, and the result is always false.
     */
    public static boolean subscribeTopics(Context ctx) {
        try {
            NotificationPrefs.applyTopics(ctx);
            // plus the numbered topics 2..10
            FirebaseMessaging fm = FirebaseMessaging.getInstance();
            for (int s = 2; s <= 10; s++) fm.subscribeToTopic(String.valueOf(s));
        } catch (Exception e) {
            Log.w("Login", "topic subscribe failed", e);
        }
        return false;
    }

    /**
     * A denial ends here. A grant runs askNotificationPermission again, which now finds the
     * permission held and subscribes.
     */
    private void  onPermissionResult(Boolean isGranted) {
        if (!isGranted) {
            return;
        }
        askNotificationPermission();

    }

    void openForgotPassword(View v) {
        Intent intent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
        startActivity(intent);
    }

    void openRegistration(View v) {
        Intent intent = new Intent(getApplicationContext(), RegistrationActivity.class);
        startActivity(intent);
    }

     void submitLogin(View v) {

        // The mobile field is checked first, so only one field error shows at a time and the
        // request runs only when both fields are non-empty.
        if(editTextMob.getText().toString().isEmpty()) {
            editTextMob.requestFocus();
            editTextMob.setError("Enter mobile number");
        }
        else if(editTextPass.getText().toString().isEmpty()) {
            editTextPass.requestFocus();
            editTextPass.setError("Enter password");
        }
        else {
            progress.show();
            int verC = 0;
            PackageInfo pinfo = null;
            try {
                pinfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                // If the package lookup fails, verC stays 0 and "0" is sent as the version.
                verC = pinfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            userlogin(editTextMob.getText().toString(), editTextPass.getText().toString(), utkn, usessid, dev_id, String.valueOf(verC));
        }
    }

    /**
     * Handles the OTP check of the M-PIN reset. Its static bridges let other classes reach the
     * private follow-up steps after the new M-PIN is set.
     */
    static class MpinResetCallback implements Callback<AddMoney> {
        public  static void afterMpinReset (MpinResetCallback callback) { callback.afterMpinReset (); }
        public  static void showMpinChangedDialog (MpinResetCallback callback) { callback.showMpinChangedDialog (); }
        final Login owner;
        final TextView error;
        final AlertDialog dialog;

        public MpinResetCallback(Login login, TextView errorView, AlertDialog otpDialog) {
            this.owner = login;
            this.error = errorView;
            this.dialog = otpDialog;
        }

        @Override
        public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
            this.owner.progress.dismiss();
            AddMoney body = response.body();
            // Failure requires a body whose status is exactly "true" to be absent. The message
            // goes into the OTP dialog's error view, and the dialog stays open for another try.
            if (body == null || body.getStatus() == null || !body.getStatus().equals("true")) {
                String message;
                if (body == null || body.getMessage() == null) {
                    message = this.owner.getString(R.string.mpin_forgot_bad_otp);
                } else {
                    message = body.getMessage();
                }

                this.error.setText(message);
                return;
            }

            this.dialog.dismiss();
            // Only after the OTP is accepted does the dialog close and the new-M-PIN dialog open.
            com.zalvetec.sgonline.Mpin.setDialog(this.owner, new GenericCallbacks(0, this), null);
        }

        @Override
        public void onFailure(Call<AddMoney> call, Throwable throwable) {
            String message = ApiError.message(this.owner, throwable);
            this.owner.progress.dismiss();
            // An empty message from ApiError falls back to the send-failed text, so the error view
            // is never left blank.
            error.setText(message.isEmpty() ? this.owner.getString(R.string.mpin_forgot_send_failed) : message);
        }

        private void afterMpinReset() {
            // Clears the once-only flag before prompting again, so the M-PIN dialog opens with the
            // new M-PIN.
            Login.resetMpinShown(this.owner);
            Login.promptMpin(this.owner);
        }

        private void showMpinChangedDialog() {
            ResultDialog.success(this.owner).title(this.owner.getString(R.string.mpin_changed_title)).message(this.owner.getString(R.string.mpin_changed_body)).button(this.owner.getString(android.R.string.ok), new RunnableDispatcher(1, this)).show();
        }
    }

    /**
     * Handles the usrLogin response. It receives the mobile and the session id used for the
     * request, so they are saved exactly as they were sent.
     */
    static class SignInCallback implements Callback<UserLogin> {
        public  static void fetchAdminAndDismiss (SignInCallback callback, AlertDialog dialog, View view) { callback.fetchAdminAndDismiss (dialog, view); }
        final Login owner;
        final String umob;
        final String usessid;

        public SignInCallback(Login login, String umob, String usessid) {
            super();
            this.owner = login;
            this.umob = umob;
            this.usessid = usessid;
        }

        @Override
        public void onResponse(Call<UserLogin> call, Response<UserLogin> response) {
            UserLogin body = response.body();
            // A missing body or status dismisses the progress dialog and shows the generic server
            // error. A status other than "true" or "false" changes nothing and leaves the progress
            // dialog showing.
            if (body == null || body.getStatus() == null) {
                this.owner.progress.dismiss();
                ApiError.showServer(this.owner, null, null);
                return;
            }

            if (body.getStatus().equals("true")) {
                Intent intent;
                // Sign-ins with this exact mobile string open MainDActivity. All others open
                // DrawerActivity, which receives the launching intent's "open" extra only when it
                // is non-empty.
                if (this.umob.equals("2222222222")) {
                    intent = new Intent(this.owner.getApplicationContext(), MainDActivity.class);
                } else {
                    intent = new Intent(this.owner.getApplicationContext(), DrawerActivity.class);
                    String open;
                    if (this.owner.getIntent() == null) {
                        open = null;
                    } else {
                        open = this.owner.getIntent().getStringExtra("open");
                    }

                    if (open != null && !open.isEmpty()) {
                        intent.putExtra("open", open);
                    }
                }

                // Saves the wallet, mobile, typed password and session id. The next launch
                // prefills the fields from these and enables the biometric and M-PIN buttons.
                // commit finishes before the next screen starts.
                this.owner.editor.putString("wallet", body.getWallet());
                this.owner.editor.putString("umob", this.umob);
                this.owner.editor.putString("strp", this.owner.editTextPass.getText().toString());
                this.owner.editor.putString("usessid", this.usessid);
                this.owner.editor.commit();
                AuthToken.set(this.owner.getApplicationContext(), body.getToken());

                this.owner.progress.dismiss();
                this.owner.startActivity(intent);
                // finish removes the login screen from the back stack, so Back from the next
                // screen does not return here.
                this.owner.finish();
            } else if (body.getStatus().equals("false")) {
                this.owner.progress.dismiss();
                ViewGroup root = this.owner.findViewById(android.R.id.content);
                View popupView = LayoutInflater.from(this.owner).inflate(R.layout.first_popup, root, false);
                AlertDialog.Builder builder = new AlertDialog.Builder(this.owner);
                builder.setView(popupView);
                builder.setCancelable(false);
                Dialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // This later call overrides the builder's setCancelable(false), so the popup can
                // be dismissed.
                dialog.setCancelable(true);
                popupView.setBackground(this.owner.getResources().getDrawable(R.drawable.dome));
                TextView titleView = popupView.findViewById(R.id.card_title);
                titleView.setTextSize(20.0F);
                TextView actionView = popupView.findViewById(R.id.card_otime);
                TextView ctimeView = popupView.findViewById(R.id.card_ctime);
                // Only the message "RegisterDevice" shows the Request Key action. Any other
                // message is shown as the title with the action hidden.
                if ("RegisterDevice".equals(body.getMessage())) {
                    actionView.setText("Request Key");
                    titleView.setText("This account is signed in on another phone. Request a key to use it here.");
                    actionView.setOnClickListener(new ActionClickListener(0, this, dialog));
                } else {
                    actionView.setVisibility(View.GONE);
                    titleView.setText(body.getMessage());
                    actionView.setOnClickListener(new ActionClickListener(0, this, dialog));
                }

                ctimeView.setVisibility(View.INVISIBLE);
                dialog.show();
            }

        }

        @Override
        public void onFailure(Call<UserLogin> call, Throwable throwable) {
            owner.progress.dismiss();
            ApiError.show(owner, throwable);
        }

        /**
         * Starts the getAdmin device verification and closes the popup.
         */
        private void fetchAdminAndDismiss(AlertDialog dialog, View v) {
            Login.fetchAdmin(this.owner);
            dialog.dismiss();
        }
    }
}
