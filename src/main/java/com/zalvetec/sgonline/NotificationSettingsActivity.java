/*
 * Screen where the user toggles notification categories, sound and vibration, picks the app
 * language and opens the security screen. Each switch writes straight to NotificationPrefs when it
 * changes; the sound and vibrate switches also rebuild channels through NotificationHelper.
 * Turning the master switch on asks for POST_NOTIFICATIONS on Android 13 and later, or opens the
 * system notification settings if notifications are still off. The permission line is refreshed on
 * every resume and after each permission answer, and opening the screen ensures the channels and
 * applies the topics once.
 */
package com.zalvetec.sgonline;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zalvetec.sgonline.firebasedir.NotificationHelper;
import com.zalvetec.sgonline.firebasedir.NotificationPrefs;

/**
 * Notification settings screen, with the app language choice and a link to
 * the security settings.
 */
public class NotificationSettingsActivity extends AppCompatActivity {

    /**
     * Registered in a field initializer, before the activity starts, as the Activity Result API
     * requires; the granted flag is not read, and the system state is checked again instead.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    granted -> {
                        refreshPermission();
                        // Once the user has answered, the system settings open if notifications are
                        // still off.
                        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) openSystemSettings();
                    });

    private SwitchCompat swMaster, swResults, swWallet, swNotice, swSound, swVibrate;
    private TextView permStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);

        Toolbar toolbar = findViewById(R.id.toolbar_notif);
        toolbar.setNavigationOnClickListener(v -> finish());
        // The height is read once, so each inset pass sets the original height plus the status bar
        // top instead of adding to a height already grown; e.g. 168 plus an inset of 72 gives 240.
        final int toolbarH = toolbar.getLayoutParams().height;
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, i) -> {
            int t = i.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            v.setPadding(v.getPaddingLeft(), t, v.getPaddingRight(), v.getPaddingBottom());
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = toolbarH + t;
            v.setLayoutParams(lp);
            // The insets are returned unconsumed so other views still receive them.
            return i;
        });
        ViewCompat.requestApplyInsets(toolbar);

        setupAppearance();

        findViewById(R.id.row_security).setOnClickListener(v ->
                startActivity(new Intent(this, SecurityActivity.class)));

        swMaster = findViewById(R.id.sw_master);
        swResults = findViewById(R.id.sw_results);
        swWallet = findViewById(R.id.sw_wallet);
        swNotice = findViewById(R.id.sw_notice);
        swSound = findViewById(R.id.sw_sound);
        swVibrate = findViewById(R.id.sw_vibrate);
        permStatus = findViewById(R.id.tv_perm_status);

        // The switches are loaded before any listener is attached, so restoring saved states
        // writes nothing back and asks for no permission.
        swMaster.setChecked(NotificationPrefs.master(this));
        swResults.setChecked(NotificationPrefs.get(this, "notif_results"));
        swWallet.setChecked(NotificationPrefs.get(this, "notif_wallet"));
        swNotice.setChecked(NotificationPrefs.get(this, "notif_notice"));
        swSound.setChecked(NotificationPrefs.sound(this));
        swVibrate.setChecked(NotificationPrefs.vibrate(this));

        applyMasterState();

        swMaster.setOnCheckedChangeListener((b, on) -> {
            NotificationPrefs.set(this, "notif_master", on);
            applyMasterState();
            // Only turning master on asks for permission; turning it off just disables the other
            // switches.
            if (on) askPermissionIfNeeded();
        });
        swResults.setOnCheckedChangeListener((b, on) ->
                NotificationPrefs.set(this, "notif_results", on));
        swWallet.setOnCheckedChangeListener((b, on) ->
                NotificationPrefs.set(this, "notif_wallet", on));
        swNotice.setOnCheckedChangeListener((b, on) ->
                NotificationPrefs.set(this, "notif_notice", on));
        swSound.setOnCheckedChangeListener((b, on) -> {
            NotificationPrefs.set(this, "notif_sound", on);
            NotificationHelper.ensureAllChannels(this);
        });
        swVibrate.setOnCheckedChangeListener((b, on) -> {
            NotificationPrefs.set(this, "notif_vibrate", on);
            NotificationHelper.ensureAllChannels(this);
        });

        findViewById(R.id.btn_system_settings).setOnClickListener(v -> openSystemSettings());

        NotificationHelper.ensureAllChannels(this);
        NotificationPrefs.applyTopics(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPermission();
    }

    /** Highlight the selected language and apply a choice live (sets the
     *  per-app locale). "" = follow the phone → English here. */
    private void setupAppearance() {
        // An empty tag string means no per-app locale is set.
        String cur = AppCompatDelegate.getApplicationLocales().toLanguageTags();
        int[] ids = {R.id.lang_en, R.id.lang_hi, R.id.lang_kn};
        String[] langs = {"", "hi", "kn"};
        for (int i = 0; i < ids.length; i++) {
            final String lang = langs[i];
            View v = findViewById(ids[i]);
            // The English row is selected when no locale is set or the tag starts with en; the
            // others match by prefix, so "hi-IN" selects Hindi.
            boolean sel = lang.isEmpty()
                    ? (cur.isEmpty() || cur.startsWith("en"))
                    : cur.startsWith(lang);
            v.setSelected(sel);
            v.setOnClickListener(x -> setAppLocale(lang, x));
        }
    }

    /** Apply the per-app language. */
    static void setAppLocale(String lang, View v) {
        AppCompatDelegate.setApplicationLocales(
                LocaleListCompat.forLanguageTags(lang));
    }

    /** Grey the cards when everything is off. */
    private void applyMasterState() {
        boolean on = swMaster.isChecked();
        swResults.setEnabled(on);
        swWallet.setEnabled(on);
        swNotice.setEnabled(on);
        swSound.setEnabled(on);
        swVibrate.setEnabled(on);
        // The two groups fade to 45% opacity while master is off; the switches keep their checked
        // states, and only editing them is blocked.
        findViewById(R.id.group_categories).setAlpha(on ? 1f : 0.45f);
        findViewById(R.id.group_style).setAlpha(on ? 1f : 0.45f);
    }

    private void askPermissionIfNeeded() {
        // On Android 13 and later without the permission, the runtime request goes out and the
        // launcher callback does the follow-up; otherwise, including older versions with no
        // runtime permission, only the app-level notification switch is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
            return;
        }
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) openSystemSettings();
    }

    private void openSystemSettings() {
        Intent i = new Intent();
        // Android 8.0 and later open the app's own notification page; earlier versions fall back
        // to the app details page addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            i.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.parse("package:" + getPackageName()));
        }
        // startActivity throws when no activity handles the intent; that failure shows a toast
        // instead of crashing the screen.
        try {
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(this, "Could not open phone settings", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from onResume and the permission callback, so coming back from the system settings
     * shows the current state; the text and colour both follow areNotificationsEnabled.
     */
    void refreshPermission() {
        boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        permStatus.setText(enabled
                ? "Notifications are allowed on this phone."
                : "Blocked in the phone settings — no alerts will show until you allow them.");
        permStatus.setTextColor(enabled ? 0xFF64748B : 0xFFB91C1C);
    }
}
