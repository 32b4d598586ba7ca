/*
 * Verifies a one-time code for the number in the "rmob" extra and, once the server accepts it,
 * registers and returns to Login. The "otype" extra picks the path: "1" sends the typed code with
 * the name, password and referral through registerNewUser, "2" sends it with the device fields
 * through registerOED, and any other value first checks it with verifyKey and then registers the
 * device for "0". Only "1" and "2" request a code when the screen opens. The push token callback
 * fills dev_id, utkn and usessid, which every register request reads, and they stay null until
 * that callback succeeds.
 */
package com.zalvetec.sgonline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.AddMoney;
import com.zalvetec.sgonline.api.response.Register;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OTPActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Number from the "rmob" extra; sendOTP targets it, every verify and register request carries
     * it, and backToRegistration hands it back as "rmob".
     */
    String phone;
    EditText editTextOTP;
    Button buttonVerify;
    ProgressDialog progress;
    /**
     * Set only in the token callback: token and utkn both hold the push token, dev_id the
     * ANDROID_ID, and usessid the two joined with the device id first.
     */
    String usessid, utkn, token, dev_id;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpactivity);
        getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The registration path returns to the prefilled form. Every other path opens
                // Login, and finishAffinity clears the task so BACK cannot reopen this screen.
                if (otype().equals("1")) {
                    backToRegistration();
                    return;
                }

                Intent intent = new Intent(getApplicationContext(), Login.class);
                startActivity(intent);
                finishAffinity();
            }
        });
        phone = getIntent().getStringExtra("rmob");

        // sendOTP runs here before progress is created, but its callbacks only run later, and
        // hideProgress tolerates a missing or hidden dialog.
        if (otype().equals("1") || otype().equals("2")) {
            sendOTP(phone);
        }

        progress = new LoadingDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure all four fields keep their null defaults, and later requests send
                // those nulls.
                if (task.isSuccessful()) {
                    token = task.getResult();
                    utkn = token;
                    String device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    dev_id = device_id;
                    // For example, a dev_id of "a1" and a token of "t9" give a usessid of "a1t9".
                    usessid = dev_id + utkn;
                }
            }
        });

        editTextOTP = findViewById(R.id.otp_text);
        buttonVerify = findViewById(R.id.verify);

        buttonVerify.setOnClickListener(new ClickRouter(10, this));
    }

    void onVerifyClicked(View v) {

        // The dialog is shown before validation, so the empty-code branch has to dismiss it itself
        // before returning.
        progress.show();

        if (editTextOTP.getText().toString().isEmpty()) {
            editTextOTP.requestFocus();
            editTextOTP.setError("Enter OTP");
            progress.dismiss();
            return;
        }

        // Registration and type "2" send the typed code inside their register request. Any other
        // type checks the code first through verifyKey, which then chooses the follow-up call.
        if (otype().equals("1")) {
            registerUser(getIntent().getStringExtra("nm"), phone, getIntent().getStringExtra("pass"), dev_id, "", utkn, usessid);
        } else if (otype().equals("2")) {
            Call<Register> callOED = UrlFile.getInstance1().getMyApi1().registerOED(dev_id, usessid, utkn, phone, editTextOTP.getText().toString());
            callOED.enqueue(new Callback<Register>() {
                @Override
                public void onFailure(Call<Register> call, Throwable t) {
                    hideProgress();
                    ApiError.show(OTPActivity.this, t);
                }

                @Override
                public void onResponse(Call<Register> call, Response<Register> response) {
                    // A null body and a null status both show the generic server error. Only the
                    // exact string "true" counts as success, and it clears the task on the way to
                    // Login.
                    Register reg = response.body();
                    hideProgress();

                    if (reg != null) {
                        if (reg.getStatus() != null) {
                            if (reg.getStatus().equals("true")) {
                                Intent intent = new Intent(getApplicationContext(), Login.class);
                                startActivity(intent);
                                finishAffinity();
                            } else {
                                ApiError.showServer(OTPActivity.this, null, reg.getMessage());
                            }
                        } else {
                            ApiError.showServer(OTPActivity.this, null, null);
                        }

                    } else {
                        ApiError.showServer(OTPActivity.this, null, null);
                    }
                }
            });
        } else {
            verifyKey(phone, editTextOTP.getText().toString());
        }
    }

    /** The OTP flow type passed in the intent, or an empty string when absent. */
    private String otype() {
        // A null intent and a missing extra both become "", so callers can use equals without null
        // checks; "" matches no flow code.
        String t = getIntent() == null ? null
                : getIntent().getStringExtra("otype");
        return t == null ? "" : t;
    }

    /**
     * BACK and "Change Number" on a REGISTRATION verification return to the
     * registration screen, re-prefilled with every field the agent entered so
     * nothing has to be retyped.
     */
    void backToRegistration() {
        Intent intent = new Intent(this, RegistrationActivity.class);
        intent.putExtra("nm", getIntent().getStringExtra("nm"));
        intent.putExtra("pass", getIntent().getStringExtra("pass"));
        intent.putExtra("rmob", phone);
        intent.putExtra("ref", getIntent().getStringExtra("ref"));
        // CLEAR_TOP drops the OTP screen + the previous registration instance
        // so going back never stacks up a trail of half-filled forms.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /** Hide the loading dialog if it is currently showing. */
    private void hideProgress() {
        // The guard lets every callback call this, even when the dialog was never shown, as for
        // the sendOTP call from onCreate, or was already dismissed.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Used as the "Try Again" action of the send-failure dialog; it shows the dialog that
     * sendOTP's callbacks later dismiss.
     */
    void resendOtp() {
        // use the progress dialog when resending the OTP
        if (progress != null) progress.show();
        sendOTP(phone);
    }

    /**
     * The OTP never reached the agent — show a failure dialog with the server's
     * reason (or a fallback naming the number), the path to fix it as the main
     * button and plain "Try Again" as the secondary one. No toasts.
     */
    private void otpSendFailed(CharSequence serverMsg) {
        // A callback can arrive after the activity began finishing, and no dialog is built then.
        if (isFinishing()) {
            return;
        }
        // A null, empty or whitespace-only reason falls back to the string resource filled with
        // the number, and String.valueOf turns a null phone into "null".
        CharSequence detail = (serverMsg == null || serverMsg.toString().trim().isEmpty())
                ? getString(R.string.otp_declined_body, String.valueOf(phone)) : serverMsg;
        // The main button leads to registration only for type "1", because only that path can
        // re-prefill the number; the others go to Login.
        boolean fixNumber = otype().equals("1"); // only registration re-prefills the number
        ResultDialog.failed(this)
                .title(getString(R.string.otp_not_sent_title))
                .message(detail)
                .button(getString(fixNumber ? R.string.otp_change_number : R.string.otp_back_to_login),
                        fixNumber ? this::backToRegistration : this::backToLogin)
                .secondary(getString(R.string.otp_try_again), this::resendOtp)
                .show();
    }

    /** Back to the login screen with the back stack cleared (nothing re-opens). */
    void backToLogin() {
        startActivity(new Intent(getApplicationContext(), Login.class));
        finishAffinity();
    }

    /**
     * Shows the dialog itself and hides it in both callbacks; success opens Login with the task
     * cleared, while any failure keeps this screen open for another try.
     */
    private void registerDevice(String dev_id, String usessid, String utkn, String mobile) {

        progress.show();
        Call<Register> callDivice = UrlFile.getInstance1().getMyApi1().registerED(dev_id, usessid, utkn, mobile);

        callDivice.enqueue(new Callback<Register>() {
            @Override
            public void onFailure(Call<Register> call, Throwable t) {
                hideProgress();
                ApiError.show(OTPActivity.this, t);
            }

            @Override
            public void onResponse(Call<Register> call, Response<Register> response) {
                Register reg = response.body();
                hideProgress();

                if (reg != null) {
                    if (reg.getStatus() != null) {
                        if (reg.getStatus().equals("true")) {
                            Intent intent = new Intent(getApplicationContext(), Login.class);
                            startActivity(intent);
                            finishAffinity();

                        } else {
                            ApiError.showServer(OTPActivity.this, null, reg.getMessage());
                        }
                    } else {
                        ApiError.showServer(OTPActivity.this, null, null);
                    }
                } else {
                    ApiError.showServer(OTPActivity.this, null, null);
                }
            }
        });
    }

    private void registerUser(String name, String user_mobile, String password, String dev_id, String tp, String utkn, String usessid) {

        // The code is read from the field when the call is built, and a missing "ref" extra is
        // sent as "". This method shows no dialog of its own; both callbacks still call
        // hideProgress.
        Call<Register> call = UrlFile.getInstance1().getMyApi1().registerNewUser(name, user_mobile, password, dev_id, tp, utkn
                , usessid, editTextOTP.getText().toString(), getIntent().getStringExtra("ref") == null ? "" : getIntent().getStringExtra("ref"));

        call.enqueue(new Callback<Register>() {
            @Override
            public void onFailure(Call<Register> call, Throwable t) {
                hideProgress();
                ApiError.show(OTPActivity.this, t);
            }

            @Override
            public void onResponse(Call<Register> call, Response<Register> response) {
                Register reg = response.body();
                Log.d("register", String.valueOf(reg));
                // Hidden before the branches, so each result path below works with the dialog
                // already closed.
                hideProgress();

                if (reg != null) {
                    if (reg.getStatus() != null) {
                        if (reg.getStatus().equals("true")) {
                            if (reg.pending) {
                                // Registration is still pending: show the notice, then go to login.
                                RegPending.showThenLogin(OTPActivity.this, reg.getMessage());
                                return;
                            }
                            Intent intent = new Intent(getApplicationContext(), Login.class);
                            startActivity(intent);
                            finishAffinity();
                        } else {
                            ApiError.showServer(OTPActivity.this, null, reg.getMessage());
                        }
                    } else {
                        ApiError.showServer(OTPActivity.this, null, null);
                    }
                } else {
                    ApiError.showServer(OTPActivity.this, null, null);
                }
            }
        });
    }

    private void sendOTP(String phone) {
        // The request starts with no dialog of its own; callers show one if they want it, as
        // resendOtp does.
        Call<AddMoney> call = UrlFile.getInstance1().getMyApi1().tempOTP(phone);

        call.enqueue(new Callback<AddMoney>() {
            @Override
            public void onFailure(Call<AddMoney> call, Throwable t) {
                hideProgress();
                otpSendFailed(ApiError.message(OTPActivity.this, t, "sendOTP"));
            }

            // Success only shows the server message in a toast; a declined status, a missing
            // status, a null body and a transport error all lead to otpSendFailed, whose dialog
            // offers a retry.
            @Override
            public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                AddMoney am = response.body();
                hideProgress();

                if (am != null) {
                    if (am.getStatus() != null) {
                        if (am.getStatus().equals("true")) {
                            Toast.makeText(getApplicationContext(), am.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            // The server declined; its reason is shown as-is
                            otpSendFailed(am.getMessage());
                        }
                    } else {
                        otpSendFailed(null);
                    }
                } else {
                    otpSendFailed(null);
                }
            }
        });
    }

    private void verifyKey(String phone, String otp_key) {

        // Every branch below hides the dialog. On success it is hidden before the follow-up
        // request, and registerDevice shows it again.
        progress.show();

        Call<AddMoney> call = UrlFile.getInstance1().getMyApi1().dcreateKey(phone, otp_key);

        call.enqueue(new Callback<AddMoney>() {
            @Override
            public void onFailure(Call<AddMoney> call, Throwable t) {
                hideProgress();
                ApiError.show(OTPActivity.this, t);
            }

            @Override
            public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                AddMoney am = response.body();

                if (am != null) {
                    if (am.getStatus() != null) {
                        if (am.getStatus().equals("true")) {
                            hideProgress();
                            // Types "0" and "2" register the device and "1" registers the user;
                            // any other value, including the "" from a missing extra, stops here
                            // with the dialog hidden. From onVerifyClicked this method runs only
                            // for types other than "1" and "2", so only "0" goes on from there.
                            switch (otype()) {
                                case "0":
                                case "2":
                                    registerDevice(dev_id, usessid, utkn, phone);
                                    break;
                                case "1":
                                    registerUser(getIntent().getStringExtra("nm"), phone, getIntent().getStringExtra("pass"), dev_id, "", utkn, usessid);
                                    break;
                            }
                        } else {
                            hideProgress();
                            ApiError.showServer(OTPActivity.this, null, am.getMessage());
                        }
                    } else {
                        hideProgress();
                        ApiError.showServer(OTPActivity.this, null, null);
                    }
                } else {
                    hideProgress();
                    ApiError.showServer(OTPActivity.this, null, null);
                }
            }
        });
    }

}
