/*
 * Collects a new user's name, email, mobile number and password, checks them, and runs a chain of
 * server calls to create the account. A tap on register validates the fields and then calls
 * checkUser, which leads to getAdmin. The settings getAdmin receives decide whether sign-up is
 * closed, the form goes to OTPActivity, or registerUser is called directly. The name, phone, pass
 * and mail fields are read on each tap, and restore can refill the form from intent extras when
 * the activity is created or reused. A Firebase messaging token fetched at start supplies the
 * token and session id sent on direct registration.
 */
package com.zalvetec.sgonline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.AddMoney;
import com.zalvetec.sgonline.api.response.Admin;
import com.zalvetec.sgonline.api.response.Register;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends AppCompatActivity {

    EditText editTextName, editTextEmail, editTextMobile, editTextPassword;
    CheckBox checkBox;
    Button buttonRegister;
    TextView textViewLogin;
    ProgressDialog progress;
    /**
     * These are filled at different times. name, phone, pass and mail are set on each register
     * tap. token, utkn, dev_id and usessid are set by the Firebase token callback and stay null
     * until it succeeds.
     */
    String name, phone, pass, mail, token,utkn,usessid,dev_id;

    /**
     * When the activity is brought back with a new intent, that intent replaces getIntent and its
     * extras refill the form.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        restore(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // Back goes to the login screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            // Back always starts Login and finishes this activity together with those below it
            // that share its affinity, instead of returning to whatever was underneath.
            @Override
            public void handleOnBackPressed() {
                RegistrationActivity.this.startActivity(new Intent(RegistrationActivity.this.getApplicationContext(),
                        Login.class));
                RegistrationActivity.this.finishAffinity();
            }
        });

        buttonRegister = findViewById(R.id.btn_register);
        textViewLogin = findViewById(R.id.tv_redirectLogin);
        checkBox = findViewById(R.id.terms_checkbox);

        // One shared loading dialog; each ending branch of the call chain dismisses it.
        progress = new LoadingDialog(RegistrationActivity.this);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");

        editTextName = findViewById(R.id.editText_digit);
        editTextEmail = findViewById(R.id.user_email);
        editTextMobile = findViewById(R.id.mobile_user);
        editTextPassword = findViewById(R.id.user_password);

        // Pick up any form values passed in the intent.
        restore(getIntent());

        // The token fetch is asynchronous and separate from the register button. A failed task
        // returns early and leaves the token fields unset.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }

                token = task.getResult();
                utkn = token;
                dev_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // The session id is the device's ANDROID_ID with the messaging token appended.
                usessid = dev_id + utkn;

            }
        });

        // Checks run in order and stop at the first problem: name, mobile present, mobile format
        // via ApiError.isMobile, password, then the terms box. Email is never checked, and only
        // the mobile is trimmed.
        buttonRegister.setOnClickListener(view -> {
            name = editTextName.getText().toString();
            mail = editTextEmail.getText().toString();
            phone = editTextMobile.getText().toString().trim();
            pass = editTextPassword.getText().toString();

            if (name.isEmpty()) {
                editTextName.requestFocus();
                editTextName.setError("Enter Name");
            } else if (phone.isEmpty()) {
                editTextMobile.requestFocus();
                editTextMobile.setError("Enter Mobile Number");
            } else if (!ApiError.isMobile(phone)) {
                editTextMobile.requestFocus();
                editTextMobile.setError(getString(R.string.reg_mobile_invalid));
                ApiError.invalid(this, getString(R.string.reg_mobile_invalid));
            } else if (pass.isEmpty()) {
                editTextPassword.requestFocus();
                editTextPassword.setError("Enter Password");
            } else if (!checkBox.isChecked()) {
                ApiError.invalid(this, getString(R.string.reg_terms_required));
            } else {
                // The dialog stays up through checkUser and getAdmin.
                progress.show();
                checkUser(phone);
            }
        });

        textViewLogin.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), Login.class));
            finishAffinity();
        });


    }

    private void checkUser(String phone) {
        // Only a status string of "true" moves on to getAdmin. Anything else shows the server's
        // message and stops.
        Call<AddMoney> call = UrlFile.getInstance1().getMyApi1().checkUser(phone);
        call.enqueue(new Callback<AddMoney>() {

            @Override
            public void onResponse(@NonNull Call<AddMoney> call, @NonNull Response<AddMoney> response) {
                AddMoney resp = response.body();

                // A null body or a missing status shows a generic server error.
                if (resp == null || resp.getStatus() == null) {
                    progress.dismiss();
                    ApiError.showServer(RegistrationActivity.this, null, null);
                } else if (resp.getStatus().equals("true")) {
                    getAdmin();
                } else {
                    progress.dismiss();
                    ApiError.showServer(RegistrationActivity.this, null, resp.getMessage());
                }
            }

            @Override
            public void onFailure(@NonNull Call<AddMoney> call, @NonNull Throwable t) {
                progress.dismiss();
                ApiError.show(RegistrationActivity.this, t);
            }





        });

    }

    private void getAdmin() {
        progress.show();
        Call<Admin> call = UrlFile.getInstance1().getMyApi1().getAdmin();
        call.enqueue(new Callback<Admin>() {

            @Override
            public void onResponse(@NonNull Call<Admin> call, @NonNull Response<Admin> response) {
                Admin resp = response.body();

                if (resp == null || resp.getStatus() == null) {
                    progress.dismiss();
                    ApiError.showServer(RegistrationActivity.this, null, null);
                }else if (resp.getStatus().equals("false")) {
                    progress.dismiss();
                }else if (resp.getStatus().equals("true")) {

                    // Registration closed -> block sign-up, showing the admin's own note.
                    if (resp.isRegClosed()) {
                        progress.dismiss();
                        ResultDialog.info(RegistrationActivity.this,
                                getString(R.string.reg_closed_title),
                                (resp.regMsg == null || resp.regMsg.trim().isEmpty())
                                        ? getString(R.string.reg_closed_msg) : resp.regMsg);
                        return;
                    }

                    // Rotp "2" hands the form to OTPActivity with otype "1". This screen is not
                    // finished, so it stays behind the OTP screen.
                    if ("2".equals(resp.getRotp())){
                        Intent otpIntent = new Intent(getApplicationContext(), OTPActivity.class);
                        // The values are read from the fields again here rather than from name,
                        // pass and phone, so the mobile is passed as typed, untrimmed.
                        otpIntent.putExtra("nm", editTextName.getText().toString());
                        otpIntent.putExtra("pass", editTextPassword.getText().toString());
                        otpIntent.putExtra("rmob", editTextMobile.getText().toString());
                        otpIntent.putExtra("otype", "1");
                        otpIntent.putExtra("ref", ((EditText) findViewById(R.id.et_refcode)).getText().toString().trim());
                        startActivity(otpIntent);
                        progress.dismiss();
                    }else if ("3".equals(resp.getRotp())){
                        // Rotp "3" registers directly, using the values captured at tap time and
                        // the ids derived from Firebase. The dialog stays up until registerUser's
                        // callback dismisses it.
                        registerUser(name, phone, pass, dev_id, mail, utkn,usessid);
                    }else {
                        // Any other verification mode isn't supported by this client.
                        progress.dismiss();
                        // Any other rotp value ends with this notice.
                        ResultDialog.info(RegistrationActivity.this, "Registration unavailable",
                                "Registration is not set up right now. Please try again later or contact support.");
                    }

                }
            }

            @Override
            public void onFailure(@NonNull Call<Admin> call, @NonNull Throwable t) {
                progress.dismiss();
                ApiError.show(RegistrationActivity.this, t);
            }




        });

    }

    /** Fill a field only when there's a non-empty value. */
    private static void put(EditText e, String value) {
        // Null or empty values are skipped, so a partial intent never clears what the user already
        // typed.
        if (e != null && value != null && !value.isEmpty()) e.setText(value);
    }

    /** Restores the form values passed in the intent (name, password, referral code, mobile). */
    private void restore(Intent from) {
        // restore runs from onCreate after the fields are bound and again from onNewIntent.
        if (from == null) return;
        put(editTextName, from.getStringExtra("nm"));
        put(editTextPassword, from.getStringExtra("pass"));
        put((EditText) findViewById(R.id.et_refcode), from.getStringExtra("ref"));
        // Put the mobile number back and move the cursor to its end.
        String mob = from.getStringExtra("rmob");
        // A whitespace-only mobile is ignored. The cursor moves to the end so typing continues
        // after the number.
        if (mob != null && !mob.trim().isEmpty()) {
            editTextMobile.setText(mob);
            editTextMobile.requestFocus();
            editTextMobile.setSelection(editTextMobile.getText().length());
        }
    }

    private void registerUser(String name,String mobile,String password,String deviceid,String email,String token,String sessid) {
        // The referral code is read fresh from its field and trimmed, so an empty field sends an
        // empty string.
        Call<Register> call = UrlFile.getInstance1().getMyApi1().registerUser(name,mobile,password,deviceid,email,token,sessid,
                ((EditText) findViewById(R.id.et_refcode)).getText().toString().trim());
        call.enqueue(new Callback<Register>() {

            @Override
            public void onResponse(@NonNull Call<Register> call, @NonNull Response<Register> response) {
                Register resp = response.body();

                if (resp == null || resp.getStatus() == null) {
                    progress.dismiss();
                    ApiError.showServer(RegistrationActivity.this, null, null);
                } else if (resp.getStatus().equals("true")) {
                    progress.dismiss();
                    // Account is pending review -> show the dialog and only then move to login.
                    if (resp.pending) {
                        RegPending.showThenLogin(RegistrationActivity.this, resp.getMessage());
                        return;
                    }
                    // An account that is not pending goes straight to Login, finishing this
                    // activity and those below it with the same affinity.
                    startActivity(new Intent(getApplicationContext(), Login.class));
                    finishAffinity();
                } else {
                    progress.dismiss();
                    ApiError.showServer(RegistrationActivity.this, null, resp.getMessage());
                }
            }

            @Override
            public void onFailure(@NonNull Call<Register> call, @NonNull Throwable t) {
                progress.dismiss();
                ApiError.show(RegistrationActivity.this, t);
            }



        });
    }
}
