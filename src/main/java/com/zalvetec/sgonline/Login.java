package com.zalvetec.sgonline;

import static android.Manifest.permission.POST_NOTIFICATIONS;

import auth.AuthProvider;
import concurrent.HandlerExecutor;
import context.ContextHolder;
import util.TextInputs;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricFragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.internal.measurement.A1_2;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.AddMoney;
import com.zalvetec.sgonline.api.response.Admin;
import com.zalvetec.sgonline.firebasedir.NotificationHelper;
import com.zalvetec.sgonline.firebasedir.NotificationPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login extends AppCompatActivity {

    public static final String CHANNEL_DESC = "DESC";

   Button buttonLogin, buttonRegister;
   EditText  editTextMob, editTextPass;
   TextView  textViewFP;
    String umob="", utkn="", usessid="", dev_id="", token="", ter ="", ret="";
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    ProgressDialog progress;

   private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new androidx.fragment.app.S_2(2), new LoginCallback(this));

    private void askNotificationPermission() {
        // Only needed on API level 33 (TIRAMISU) and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                FirebaseMessaging fm = FirebaseMessaging.getInstance();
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

        if(data != null) {
            String temp = data.getScheme();
            String host = data.getHost();
            List<String> segments = data.getPathSegments();
            String wallet = segments.get(0);
            String amount = segments.get(1);
            Toast.makeText(this, amount, Toast.LENGTH_SHORT).show();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channels to show notifications.
            NotificationChannel defaultChannel = com.google.android.gms.common.a_2.a();
            com.google.android.gms.common.a_2.l(defaultChannel);
            NotificationChannel altChannel = com.google.android.gms.common.a_2.y();
            com.google.android.gms.common.a_2.l(altChannel);
            ArrayList<NotificationChannel> channels = new ArrayList<>();
            channels.add(defaultChannel);
            channels.add(altChannel);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannels(channels);
        }
        NotificationHelper.ensureAllChannels(this);
     progress = new LoadingDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false);
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = settings.edit();
        ret = settings.getString("umob", "");
         ter = settings.getString("strp", "");

        editTextMob = (EditText) findViewById(R.id.mobile_num);
        editTextPass = (EditText) findViewById(R.id.user_password);
        editTextMob.setText(ret);
        editTextPass.setText(ter);
        buttonRegister = (Button) findViewById(R.id.btn_sing_up);
        textViewFP = (TextView) findViewById(R.id.forgot_password);
        umob = editTextMob.getText().toString();
        dev_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            token = task.getResult();
                            utkn = token;
                            usessid = dev_id + utkn;
                            editor.putString("token", utkn);
                            editor.commit();

                        }
                    }
                });
        buttonLogin = (Button) findViewById(R.id.btn_login);
        buttonLogin.setOnClickListener(v -> submitLogin(v));
        textViewFP.setOnClickListener(v -> openForgotPassword(v));


        // Biometric entry point; shown in biometric() when
        // credentials are saved + enabled + supported.
        findViewById(R.id.btn_biometric).setOnClickListener(v -> onBiometricClick(v));
        // M-PIN login entry point; shown in mpin() when a
        // session + M-PIN are available.
        findViewById(R.id.btn_mpin).setOnClickListener(v -> onMpinClick(v));
        biometric(false);
        if (!biometricShown) mpin(false);

        buttonRegister.setOnClickListener(v -> openRegistration(v));

    }

    private boolean biometricShown = false;
    private boolean mpinShown = false;

    private void biometric(boolean isUserClick) {
        View btnBio = findViewById(R.id.btn_biometric);
        boolean hasSession = !ret.isEmpty() && !ter.isEmpty();
        boolean enabled = settings.getBoolean("biometric_login", false);
        boolean supported = new AuthProvider(new ContextHolder(this)).canAuthenticate() == 0;

        btnBio.setVisibility(hasSession && enabled && supported ? View.VISIBLE : View.GONE);

        if (!hasSession || !enabled || !supported) {
            if (isUserClick) Toast.makeText(this, "Turn on fingerprint login in Settings first", Toast.LENGTH_SHORT).show();
            return;
        }
        // The automatic prompt runs only once; a user click always prompts.
        if (!isUserClick && biometricShown) return;
        biometricShown = true;

        androidx.biometric.s_2 authenticationCallback = new androidx.biometric.s_2() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Error 13: the negative button was pressed -> switch to the M-PIN flow.
                if (errorCode == 13 && com.zalvetec.sgonline.Mpin.isOn(Login.this)) {
                    mpin(true);
                }
            }
            @Override
            public void onAuthenticationSucceeded(
                    androidx.biometric.t_2 result) {
                editTextMob.setText(ret);
                editTextPass.setText(ter);
                buttonLogin.performClick();
            }
        };

        Executor executor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            executor = ContextCompat.getMainExecutor(this);
        }
        else
        {
            Handler handler = new Handler(getMainLooper());
            executor = new HandlerExecutor(0,handler);
        }

        if (executor == null) {
            throw new IllegalArgumentException("Executor must not be null.");
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.biometric.y_2 viewModel = (androidx.biometric.y_2) new AuthProvider(this).get(androidx.biometric.y_2.class);
        viewModel.d = executor;
        viewModel.e = authenticationCallback;

        String mobile = ret;
        String string2 = getString(Mpin.isOn(this) ? R.string.use_mpin : R.string.use_password);
        if (TextUtils.isEmpty("Log in to SG Online")) {
            throw new IllegalArgumentException("Title must be set and non-empty.");
        } else {
            boolean deviceCredentialAllowed = A1_2.q(255);
            if (TextUtils.isEmpty(string2) && !deviceCredentialAllowed) {
                throw new IllegalArgumentException("Negative text must be set and non-empty.");
            } else if (!TextUtils.isEmpty(string2) && deviceCredentialAllowed) {
                throw new IllegalArgumentException("Negative text must not be set if device credential authentication is allowed.");
            } else {
                androidx.biometric.u_2 promptInfo = new androidx.biometric.u_2(0, mobile, string2);
                if (fragmentManager == null) {
                    Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.");
                } else if (fragmentManager.isStateSaved()) {
                    Log.e("BiometricPromptCompat", "Unable to start authentication. Called after onSaveInstanceState().");
                } else {
                    BiometricFragment biometricFragment = (BiometricFragment) fragmentManager.findFragmentByTag("androidx.biometric.BiometricFragment");
                    if (biometricFragment == null) {
                        biometricFragment = new BiometricFragment();
                        androidx.fragment.app.a_2 fragmentTransaction = new androidx.fragment.app.a_2(fragmentManager);
                        fragmentTransaction.c(0, biometricFragment, "androidx.biometric.BiometricFragment",1);
                        fragmentTransaction.e(true);
                        fragmentManager.x(true);
                        fragmentManager.C();
                    }

                    FragmentActivity activity = biometricFragment.getActivity();
                    if (activity == null) {
                        Log.e("BiometricFragment", "Not launching prompt. Client activity was null.");
                    } else {
                        androidx.biometric.y_2 fragmentViewModel = biometricFragment.v;
                        fragmentViewModel.f = promptInfo;
                        fragmentViewModel.g = null;
                        if (biometricFragment.h()) {
                            biometricFragment.v.k = biometricFragment.getString(2131886387);
                        } else {
                            biometricFragment.v.k = null;
                        }

                        if (biometricFragment.h() && new AuthProvider(new ContextHolder(activity)).canAuthenticate() != 0) {
                            biometricFragment.v.n = true;
                            biometricFragment.j();
                        } else if (biometricFragment.v.p) {
                            biometricFragment.i.postDelayed(new androidx.biometric.o_2(biometricFragment), 600L);
                        } else {
                            biometricFragment.o();
                        }
                    }
                }

            }
        }
    }

    private void onBiometricClick(View v) {
        biometric(true);
    }

    private void onMpinClick(View v) {
        mpin(true);
    }

    private void mpin(boolean isUserClick) {
        View btnMpin = findViewById(R.id.btn_mpin);
        boolean hasSession = !ret.isEmpty() && !ter.isEmpty();
        boolean mpinOn = com.zalvetec.sgonline.Mpin.isOn(this);
        btnMpin.setVisibility(hasSession && mpinOn ? View.VISIBLE : View.GONE);

        if (!hasSession || !mpinOn) {
            if (isUserClick) Toast.makeText(this, getString(R.string.mpin_turn_on_first), Toast.LENGTH_SHORT).show();
            return;
        }
        // The automatic prompt runs only once; a user click always prompts.
        if (!isUserClick && mpinShown) return;
        mpinShown = true;

        com.zalvetec.sgonline.Mpin.askDialog(this, ret, new LoginCallback(this), null,
                new RunnableDispatcher(7, this));
    }

    private void loginWithSavedCredentials() {
        editTextMob.setText(ret);
        editTextPass.setText(ter);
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
        String mob10 = ret == null ? "" : ret.replaceAll("\\D", "");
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
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_otp_entry, null, false);
        ((TextView)content.findViewById(R.id.otp_sub)).setText(getString(R.string.mpin_forgot_otp_body, mob10));
        EditText otp = content.findViewById(R.id.otp_input);
        TextView err = content.findViewById(R.id.otp_error);
        AlertDialog d1 = new AlertDialog.Builder(this).setView(content).setCancelable(false).create();
        if (d1.getWindow() != null) d1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        content.findViewById(R.id.otp_cancel).setOnClickListener(v -> dismissDialog(d1, v));
        content.findViewById(R.id.otp_verify).setOnClickListener(v -> {
            String o2 = TextInputs.textOf(otp);
            if (o2.isEmpty()) { err.setText(getString(R.string.mpin_forgot_otp_hint)); return; }
            err.setText("");
            verifyOtpThenSetMpin(mob10, o2, d1, err);
        });
        d1.show();
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private void verifyOtpThenSetMpin(String mob10, String otp, AlertDialog d1, TextView err) {
        progress.show();
        UrlFile.getInstance1().getMyApi1().dcreateKey(mob10, otp).enqueue(new Login$4(this, err, d1));
    }

    public void goToWebPage(String webpage)
    {
        Intent window = new Intent(Intent.ACTION_VIEW);
        window.setData(Uri.parse(webpage));
        startActivity(window);
    }

    private void userlogin(String umob, String ustyp, String cdid, String cdns, String ddid, String sver) {
        UrlFile.getInstance1().getMyApi1().usrLogin(umob, ustyp, cdid, cdns, ddid, sver).enqueue(new Login$5(this, umob, cdns));
    }

     private void getAdmin() {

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

    private void  onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            return;
        }
        askNotificationPermission();

    }

    private void openForgotPassword(View v) {
        Intent intent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
        startActivity(intent);
    }

    private void openRegistration(View v) {
        Intent intent = new Intent(getApplicationContext(), RegistrationActivity.class);
        startActivity(intent);
    }

     private void submitLogin(View v) {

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
                verC = pinfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            userlogin(editTextMob.getText().toString(), editTextPass.getText().toString(), utkn, usessid, dev_id, String.valueOf(verC));
        }
    }
}
