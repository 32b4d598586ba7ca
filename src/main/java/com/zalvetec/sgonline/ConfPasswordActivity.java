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

/**
 * Screen where a phone number passed in as "rmob" gets a new password, confirmed by a key typed
 * into the et_skey field.
 */
public class ConfPasswordActivity extends AppCompatActivity {

    EditText editTextPass, editTextRepass, editTextSKey;
    Button buttonConf, buttonVerify;
    ProgressDialog progress;
    String phone;
    String pass, repass;

    private void changePassword(String mob, String pas)
    {
        progress.show();
        String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The key is read from the field again here, not taken as a parameter, so it is whatever
        // the field holds when the request starts.
        UrlFile.getInstance1().getMyApi1().changePassword(mob, pas, editTextSKey.getText().toString(), deviceId)
                .enqueue(new ConfPasswordActivity$1(this));
    }

    /**
     * Static entry point so ClickRouter can route clicks to the private confirmPassword.
     */
    public static void onConfirmClicked(ConfPasswordActivity activity, View view)
    {
        activity.confirmPassword(view);
    }

    /**
     * Checks run in a fixed order (key, password, repeat, match) and only the first failing field
     * gets focus and an error; the request is sent only when all pass.
     */
    private void confirmPassword(View v)
    {
        pass = editTextPass.getText().toString();
        repass = editTextRepass.getText().toString();

        // Only the key is trimmed; a password of spaces passes the empty check and is sent as
        // typed.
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
            // phone comes from the launching intent and is null if "rmob" was not supplied.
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
        progress = new LoadingDialog(ConfPasswordActivity.this);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        // Not cancelable, so the user cannot leave it showing while a request is still pending;
        // every callback path dismisses it.
        progress.setCancelable(false);

        Intent intent=getIntent();

        phone = intent.getStringExtra("rmob");


        buttonConf.setOnClickListener(v -> confirmPassword(v));
    }
}
