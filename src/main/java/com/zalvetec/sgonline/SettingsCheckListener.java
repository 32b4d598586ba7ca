/*
 * Routes a switch's checked change, with the new state, to a static handler chosen by the fixed
 * kind, so one listener class serves six notification toggles and the biometric toggle of a second
 * settings screen. The owner is cast at each callback according to kind.
 */
package com.zalvetec.sgonline;

import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

/** Checked-change listener forwarding to a settings toggle handler chosen by kind. */
public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind; // 0 master, 1 results, 2 wallet, 3 notice, 4 sound, 5 vibrate, otherwise security biometric
    /**
     * Must match kind: kinds 0 to 5 cast to NotificationSettingsActivity and any other kind casts
     * to SecurityActivity, so a mismatched pair throws ClassCastException on the first toggle, not
     * at construction.
     */
    public final AppCompatActivity owner;  // NotificationSettingsActivity for kinds 0-5; SecurityActivity otherwise

    public SettingsCheckListener(AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton b, boolean on) {
        // Every kind other than 0 to 5, including negative ones, reaches the biometric handler.
        switch (kind) {
            case 0: NotificationSettingsActivity.onMasterToggled((NotificationSettingsActivity) owner, b, on); break;
            case 1: NotificationSettingsActivity.onResultsToggled((NotificationSettingsActivity) owner, b, on); break;
            case 2: NotificationSettingsActivity.onWalletToggled((NotificationSettingsActivity) owner, b, on); break;
            case 3: NotificationSettingsActivity.onNoticeToggled((NotificationSettingsActivity) owner, b, on); break;
            case 4: NotificationSettingsActivity.onSoundToggled((NotificationSettingsActivity) owner, b, on); break;
            case 5: NotificationSettingsActivity.onVibrateToggled((NotificationSettingsActivity) owner, b, on); break;
            default: SecurityActivity.onBiometricChanged((SecurityActivity) owner, b, on); break;
        }
    }
}
