/*
 * Builds a security settings screen from the default shared preferences, with a biometric-login
 * switch, an mpin switch and a change-password button. The biometric switch writes the
 * "biometric_login" flag directly. The mpin switch hands enabling, clearing and changing to Mpin,
 * and a one-element flag array stops changes made from code from re-entering its listener. The
 * password button reads the stored "umob" number and sends it to the createKey endpoint, with a
 * loading dialog shown until a callback runs. Only a "true" status opens ConfPasswordActivity.
 */
package com.zalvetec.sgonline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.AddMoney;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class SecurityActivity extends AppCompatActivity {

    /**
     * Default preferences: "umob" is read for the password flow and "biometric_login" is read and
     * written by the switch.
     */
    private SharedPreferences settings;
    /**
     * Shown only while createKey is pending; both Retrofit callbacks dismiss it.
     */
    private ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);

        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        progress = new LoadingDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        // The user cannot dismiss the dialog, so it stays up until a callback runs.
        progress.setCancelable(false);

        Toolbar toolbar = findViewById(R.id.toolbar_sec);
        toolbar.setNavigationOnClickListener(v -> finish());
        applyToolbarInsets(toolbar);

        bindBiometric();
        bindMpin();

        findViewById(R.id.btn_change_password).setOnClickListener(v -> changePassword());
    }

    /**
     * Requests a key for the stored 10-digit mobile number and, on success, opens
     * ConfPasswordActivity for that number.
     */
    private void changePassword() {
        // Non-digits are stripped first, so "(012) 345-6789" becomes "0123456789" and passes; a
        // missing number becomes "" and fails the length check.
        String rmob = settings.getString("umob", "").replaceAll("\\D", "");
        if (rmob.length() != 10) {
            ResultDialog.error(this, getString(R.string.sec_no_mobile));
            return;
        }
        progress.show();
        UrlFile.getInstance1().getMyApi1().createKey(rmob).enqueue(new Callback<AddMoney>() {
            @Override
            public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                progress.dismiss();
                AddMoney body = response.body();
                // Success requires the status string to be exactly "true"; a null body, which
                // Retrofit gives for non-2xx responses, counts as failure.
                if (body == null || body.getStatus() == null || !body.getStatus().equals("true")) {
                    // The server's message is preferred, with a generic string when there is no
                    // body or no message.
                    String msg = body == null || body.getMessage() == null ? getString(R.string.mpin_forgot_send_failed) : body.getMessage();
                    ResultDialog.error(SecurityActivity.this, msg);
                    return;
                }
                Intent i = new Intent(SecurityActivity.this, ConfPasswordActivity.class);
                i.putExtra("rmob", rmob);
                startActivity(i);
            }

            @Override
            public void onFailure(Call<AddMoney> call, Throwable t) {
                progress.dismiss();
                ResultDialog.error(SecurityActivity.this, getString(R.string.mpin_forgot_send_failed));
            }
        });
    }

    private void bindBiometric() {
        SwitchCompat sw = findViewById(R.id.sw_biometric);
        // A status of 0 means biometric authentication is available.
        boolean usable = BiometricManager.from(this).canAuthenticate() == 0;

        // The stored flag is shown even when biometrics are unusable, so an earlier choice still
        // appears, just disabled.
        sw.setChecked(settings.getBoolean("biometric_login", false));
        if (!usable) {
            sw.setEnabled(false);
            TextView hint = findViewById(R.id.tv_biometric_hint);
            hint.setText(R.string.sec_no_biometric);
        }
        // Attached after setChecked, so the initial state is not written back; apply saves
        // asynchronously.
        sw.setOnCheckedChangeListener((b, checked) -> settings.edit().putBoolean("biometric_login", checked).apply());
    }

    private void bindMpin() {
        SwitchCompat sw = findViewById(R.id.sw_mpin);
        View change = findViewById(R.id.btn_change_mpin);

        // Set while the switch is changed from code so the listener ignores it.
        final boolean[] bindingChange = {true};
        sw.setChecked(Mpin.isOn(this));
        change.setVisibility(Mpin.isOn(this) ? View.VISIBLE : View.GONE);
        // Cleared so user toggles reach the listener.
        bindingChange[0] = false;

        sw.setOnCheckedChangeListener((b, checked) -> {
            if (bindingChange[0]) return;
            if (checked) {
                // Enable only once a pin has been set; on cancel, turn the switch back off
                // without triggering this listener again.
                Mpin.setDialog(this,
                    () -> { change.setVisibility(View.VISIBLE); ResultDialog.ok(this, getString(R.string.mpin_on_title), getString(R.string.mpin_on_body)); },
                    () -> { bindingChange[0] = true; sw.setChecked(false); bindingChange[0] = false; });
            } else {
                // Turning off clears the pin at once, with no confirmation step.
                Mpin.clear(this);
                change.setVisibility(View.GONE);
                ResultDialog.info(this, getString(R.string.mpin_off_title), getString(R.string.mpin_off_body));
            }
        });

        // A changed pin is confirmed through GenericCallbacks(1, this), and a cancel does nothing.
        change.setOnClickListener(v ->
            Mpin.setDialog(this, new GenericCallbacks(1, this), null));
    }

    /**
     * Shows the mpin-changed confirmation on the given activity, using its resources for both
     * strings.
     */
    static void showMpinChanged(SecurityActivity a) {
        ResultDialog.ok(a, a.getString(R.string.mpin_changed_title), a.getString(R.string.mpin_changed_body));
    }

    // Pads the toolbar below the status bar and grows its height by the same amount.
    private void applyToolbarInsets(Toolbar toolbar) {
        // The original height is captured once, so each inset pass adds top to it instead of
        // adding up: a 56px bar with a 24px status bar stays 80px on every pass.
        final int primaryHeight = toolbar.getLayoutParams().height;
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
            v.getLayoutParams().height = primaryHeight + top;
            // The params are set again so the changed height is laid out.
            v.setLayoutParams(v.getLayoutParams());
            // Insets are returned unconsumed so other views still receive them.
            return insets;
        });
        // Requests a pass so the listener runs even if insets were already dispatched.
        ViewCompat.requestApplyInsets(toolbar);
    }
}
