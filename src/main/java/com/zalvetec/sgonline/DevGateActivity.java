/*
 * Holds the user on a screen while developer options are on, showing the device id from DevGate
 * and offering buttons to open developer settings or exit. On each resume, such as on return from
 * settings, it asks DevGate again and, once the options are off, restarts at SplashActivity in a
 * new task. Back closes the app instead of passing the gate.
 */
package com.zalvetec.sgonline;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class DevGateActivity extends AppCompatActivity {

    /**
     * Static entries to the private handlers; onCreate builds the listeners with this activity and
     * kind 0 for settings, 1 for exit.
     */
    public static void onExitClick(DevGateActivity activity, View view) {
        activity.exitApp(view);
    }

    public static void onSettingsClick(DevGateActivity activity, View view) {
        activity.openDevSettings(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_gate);

        String id = DevGate.deviceId(this);
        TextView tv = findViewById(R.id.tv_devgate_id);
        tv.setText(getString(R.string.dev_gate_device, id));

        findViewById(R.id.btn_devgate_settings).setOnClickListener(new DevGateClickListener(this, 0));
        findViewById(R.id.btn_devgate_exit).setOnClickListener(new DevGateClickListener(this, 1));
    }

    private void openDevSettings(View v) {
        try {
            // If no activity handles this action, startActivity throws ActivityNotFoundException;
            // the general settings are tried next, and a failure there is ignored.
            startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        } catch (Exception e) {
            try {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            } catch (Exception ignored) {
            }
        }
    }

    private void exitApp(View v) {
        // Closes this activity and those below it in the task.
        finishAffinity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the user turned dev options off here, the gate passes — go to splash.
        if (!DevGate.devOptionsOn(this)) {
            // NEW_TASK with CLEAR_TASK removes this gate from the task, so back from splash cannot
            // return to it.
            Intent i = new Intent(this, SplashActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // The gate cannot be dismissed — back exits the app.
        finishAffinity();
    }
}
