/*
 * Lets a user set a new password for the mobile passed in the "rmob" extra, after entering a key
 * and the password twice. The confirm button runs the checks in confirmPassword, and only when all
 * pass does changePassword send the request with the device's ANDROID_ID. The progress dialog is
 * shown before the request and dismissed in every path of ChangePasswordCallback. On success, that
 * callback offers a dialog whose button opens Login and closes this task's activities; on failure,
 * it shows an error dialog.
 */
package com.zalvetec.sgonline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.AddMoney;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfPasswordActivity extends AppCompatActivity {

    EditText editTextPass, editTextRepass, editTextSKey;
    Button buttonConf, buttonVerify;
    ProgressDialog progress;
    String phone;
    String pass, repass;

    /**
     * Sends the phone, the new password, the key field's text as typed (untrimmed) and the device
     * ANDROID_ID; the result arrives asynchronously in ChangePasswordCallback.
     */
    private void changePassword(String mob, String pas)
    {
        progress.show();
        String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        UrlFile.getInstance1().getMyApi1().changePassword(mob, pas, editTextSKey.getText().toString(), deviceId)
                .enqueue(new ChangePasswordCallback(this));
    }

    /**
     * Static entry used by ClickRouter kind 6 to reach the private confirmPassword.
     */
    public static void onConfirmClicked(ConfPasswordActivity activity, View view)
    {
        activity.confirmPassword(view);
    }

    private void confirmPassword(View v)
    {
        pass = editTextPass.getText().toString();
        repass = editTextRepass.getText().toString();

        // Checks run in order and stop at the first failure, so only one field shows an error at a
        // time; the key is trimmed, so whitespace alone counts as empty, but the passwords are not
        // trimmed.
        if(editTextSKey.getText().toString().trim().isEmpty())
        {
            editTextSKey.requestFocus();
            editTextSKey.setError(getString(R.string.cp_need_otp));
        }
        else if (pass.isEmpty())
        {
            editTextPass.requestFocus();
            editTextPass.setError(getString(R.string.cp_need_password));
        }
        else if(repass.isEmpty())
        {
            editTextRepass.requestFocus();
            editTextRepass.setError(getString(R.string.cp_need_password));
        }
        else if(!pass.equals(repass))
        {
            editTextRepass.requestFocus();
            editTextRepass.setError(getString(R.string.cp_mismatch));
        }
        else
        {
            // phone is null when the launching intent had no "rmob" extra, and it is passed on as
            // is.
            changePassword(phone, repass);

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_password);

        buttonConf = findViewById(R.id.changePassword);
        buttonVerify = findViewById(R.id.btn_skey);
        editTextPass = findViewById(R.id.new_password);
        editTextRepass = findViewById(R.id.confirm_password);
        editTextSKey = findViewById(R.id.et_skey);
        // Not cancelable, so the user cannot close it while the request runs.
        progress = new LoadingDialog(ConfPasswordActivity.this);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false);

        Intent intent=getIntent();

        phone = intent.getStringExtra("rmob");


        // Calls confirmPassword directly, without going through ClickRouter.
        buttonConf.setOnClickListener(v -> confirmPassword(v));
    }

    /**
     * Callback of ConfPasswordActivity.changePassword: a "true" status offers "login now", anything
     * else shows the failure.
     */
    static class ChangePasswordCallback implements Callback<AddMoney> {
        /**
         * Static entry that runs the private loginNow for the given callback.
         */
        public static void runPending(ChangePasswordCallback callback) { callback.loginNow(); }
        final ConfPasswordActivity owner;

        public ChangePasswordCallback(ConfPasswordActivity owner) {
            this.owner = owner;
        }

        @Override
        public void onFailure(Call<AddMoney> call, Throwable t) {
            owner.progress.dismiss();
            com.zalvetec.sgonline.ResultDialog.error(owner, owner.getString(R.string.cp_failed_title), null);
        }

        @Override
        public void onResponse(Call<AddMoney> call, Response<AddMoney> resp) {
            // Dismissed before any check, so the progress dialog never stays up, whatever the body
            // holds.
            owner.progress.dismiss();
            AddMoney item = resp.body();

            // Retrofit returns a null body for a non-2xx response; that, or a null status, gives
            // the generic failure dialog with no message.
            if (item != null && item.getStatus() != null) {
                // Only the exact string "true" counts as success; "True" or "1" shows the server's
                // message as an error.
                if (item.getStatus().equals("true")) {
                    ResultDialog
                            .success(owner)
                            .title(owner.getString(R.string.cp_done_title))
                            .message(owner.getString(R.string.cp_done_body))
                            .button(owner.getString(R.string.cp_login_now), new RunnableDispatcher(0, this))
                            .onDismiss(() -> {})
                            .show();
                } else {
                    com.zalvetec.sgonline.ResultDialog.error(owner, owner.getString(R.string.cp_failed_title), item.getMessage());
                }
            } else {
                com.zalvetec.sgonline.ResultDialog.error(owner, owner.getString(R.string.cp_failed_title), null);
            }
        }

        private void loginNow() {
            owner.startActivity(new Intent(owner.getApplicationContext(), Login.class));
            // Closes this activity and those below it in the task, so back from Login does not
            // return to the password screens.
            owner.finishAffinity();
        }
    }
}
