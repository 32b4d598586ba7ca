/*
 * Runs a password-reset screen: the user enters a mobile number, the server is asked about it, and
 * then an admin setting decides how the reset goes on. A click calls checkUser, and its "false"
 * status leads to getAdmin. getAdmin's votp value either calls sendOTP to request a server key or
 * opens a WhatsApp chat with the admin. Both routes open ConfPasswordActivity with the number
 * under the "rmob" extra. One non-cancelable progress dialog spans the whole chain, and each
 * callback dismisses it before reporting an error through ApiError.
 */
package com.zalvetec.sgonline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.AddMoney;
import com.zalvetec.sgonline.api.response.Admin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity {
    EditText editTextNumber;
    Button buttonOTP;
    ProgressDialog progress;
    String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // Back is intercepted so the user always leaves through a fresh Login screen;
        // finishAffinity finishes this activity and the ones below it in the task, so back cannot
        // return here.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                progress.dismiss();
                startActivity(new Intent(getApplicationContext(), Login.class));
                finishAffinity();
            }
        });
        buttonOTP = findViewById(R.id.forgot_otp);
        // LoadingDialog is used through the ProgressDialog type; because it is non-cancelable, it
        // closes only when the code dismisses it.
        progress = new LoadingDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false);
        editTextNumber = findViewById(R.id.getnumber);
        buttonOTP.setOnClickListener(this::handleOtpClick);
    }

    void handleOtpClick(View view) {
        phone = editTextNumber.getText().toString();
        // Only an empty field is rejected; whitespace-only or malformed numbers go straight to the
        // server.
        if (phone.isEmpty()) {
            editTextNumber.requestFocus();
            editTextNumber.setError("Enter mobile number");
        } else {
            progress.show();
            checkUser(phone);
        }
    }

    private void checkUser(String phone) {
        UrlFile.getInstance1().getMyApi1().checkUser(phone).enqueue(new Callback<AddMoney>() {
            @Override
            public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                AddMoney resp = response.body();
                if (resp != null && resp.getStatus() != null) {
                    // Only status "false" moves on to getAdmin; "true" or any other non-null value
                    // stops and shows the server's message.
                    if (resp.getStatus().equals("false")) {
                        getAdmin();
                    } else {
                        progress.dismiss();
                        ApiError.showServer(ForgotPasswordActivity.this, null, resp.getMessage());
                    }
                } else {
                    progress.dismiss();
                    ApiError.showServer(ForgotPasswordActivity.this, null, null);
                }
            }

            @Override
            public void onFailure(Call<AddMoney> call, Throwable t) {
                progress.dismiss();
                ApiError.show(ForgotPasswordActivity.this, t);
            }
        });
    }

    private void sendOTP(String phone) {
        UrlFile.getInstance1().getMyApi1().createKey(phone).enqueue(new Callback<AddMoney>() {
            @Override
            public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                AddMoney resp = response.body();
                if (resp != null && resp.getStatus() != null) {
                    // The extra is read from the field when the response arrives, not from the
                    // phone argument, so it holds the field's current text.
                    if (resp.getStatus().equals("true")) {
                        Intent intent = new Intent(getApplicationContext(), ConfPasswordActivity.class);
                        intent.putExtra("rmob", editTextNumber.getText().toString());
                        startActivity(intent);
                        progress.dismiss();
                    } else {
                        progress.dismiss();
                        ApiError.showServer(ForgotPasswordActivity.this, getString(R.string.otp_not_sent_title), resp.getMessage());
                    }
                } else {
                    progress.dismiss();
                    ApiError.showServer(ForgotPasswordActivity.this, getString(R.string.otp_not_sent_title), null);
                }
            }

            @Override
            public void onFailure(Call<AddMoney> call, Throwable t) {
                progress.dismiss();
                ApiError.show(ForgotPasswordActivity.this, getString(R.string.otp_not_sent_title), t);
            }
        });
    }

    /**
     * The lifecycle check keeps the dialog from being shown on a finishing or destroyed activity,
     * since getAdmin runs from a network callback after the user may have left.
     */
    private void getAdmin() {
        if (!isFinishing() && !isDestroyed()) {
            progress.show();
            UrlFile.getInstance1().getMyApi1().getAdmin().enqueue(new Callback<Admin>() {
                @Override
                public void onResponse(Call<Admin> call, Response<Admin> response) {
                    Admin resp = response.body();
                    if (resp != null && resp.getStatus() != null) {
                        // Status "false" only closes the progress dialog and shows no message.
                        if (resp.getStatus().equals("false")) {
                            progress.dismiss();
                        } else if (resp.getStatus().equals("true")) {
                            // With votp "0", a key is requested from the server, and the dismiss
                            // below runs as soon as sendOTP has queued its call, before the reply
                            // arrives. With votp "1", the server key is skipped and the user is
                            // sent to the admin over WhatsApp. Any other value only closes the
                            // dialog.
                            if ("0".equals(resp.getVotp())) {
                                sendOTP(editTextNumber.getText().toString());
                            } else if ("1".equals(resp.getVotp())) {
                                Intent intent = new Intent(getApplicationContext(), ConfPasswordActivity.class);
                                intent.putExtra("rmob", editTextNumber.getText().toString());
                                startActivity(intent);
                                String to_number = resp.getWapp();
                                // The chat link combines the admin number from getWapp() with a
                                // prefilled, already URL-encoded greeting, followed by the typed
                                // number, which is appended without encoding.
                                String url = "https://wa.me/" + to_number + "?text=%20Hi%20Admin%20Change%20Password%20" + editTextNumber.getText().toString();
                                goToWebPage(url);
                            }
                            progress.dismiss();
                        }
                    } else {
                        progress.dismiss();
                        ApiError.showServer(ForgotPasswordActivity.this, null, null);
                    }
                }

                @Override
                public void onFailure(Call<Admin> call, Throwable t) {
                    progress.dismiss();
                    ApiError.show(ForgotPasswordActivity.this, t);
                }
            });
        }
    }

    /**
     * Passes the URL to whatever app handles ACTION_VIEW for it; startActivity throws
     * ActivityNotFoundException if no app does.
     */
    public void goToWebPage(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
