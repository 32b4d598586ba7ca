/*
 * Keeps an optional four-digit PIN lock in the default shared preferences and drives the keypad
 * dialogs that set and check it. set stores a fresh random salt plus the SHA-256 hex digest of
 * salt, a colon and the PIN, and turns the on flag true; verify recomputes that digest with the
 * stored salt and compares. askDialog and setDialog each build a Sheet, fill its texts and install
 * an OnPin callback that decides what a full entry means. Sheet gathers digits, redraws the dots
 * and hands the PIN over once four are typed.
 */
package com.zalvetec.sgonline;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Local four-digit PIN lock, stored as a salted SHA-256 hash in the default
 * shared preferences.
 */
public final class Mpin {

    /**
     * Digits per PIN; it sizes the dot array and marks the point where digit() stops taking input
     * and schedules the hand-over.
     */
    public static final int LENGTH = 4;
    /**
     * clear removes all three keys together, and isOn needs both the flag and a non-empty hash.
     */
    private static final String K_HASH = "mpin_hash";
    private static final String K_SALT = "mpin_salt";
    private static final String K_ON = "mpin_on";

    public interface Done { void ok(); }
    public interface Cancelled { void cancelled(); }
    public interface OnPin { void entered(String pin); }

    private Mpin() {}

    /**
     * Resolves through the application context, so any Context passed in, Activity or not, reaches
     * the same default preferences.
     */
    private static SharedPreferences prefs(Context c) {
        return PreferenceManager
                .getDefaultSharedPreferences(c.getApplicationContext());
    }

    /**
     * True only when the flag is set and a hash is stored; before any set, or after clear, the
     * defaults false and "" make it false.
     */
    public static boolean isOn(Context c) {
        return prefs(c).getBoolean(K_ON, false) && !prefs(c).getString(K_HASH, "").isEmpty();
    }

    public static void clear(Context c) {
        prefs(c).edit().remove(K_ON).remove(K_HASH).remove(K_SALT).apply();
    }

    /**
     * Each call draws a new salt, so setting the same PIN twice stores different hashes; apply
     * writes to disk later but updates the in-memory preferences at once, so an immediate verify
     * sees the new values.
     */
    public static void set(Context c, String pin) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        // The salt is kept as 32 hex characters (16 bytes, two each), and that text, not the raw
        // bytes, goes into the hash.
        String s = hex(salt);
        prefs(c).edit()
                .putString(K_SALT, s)
                .putString(K_HASH, hash(s, pin))
                .putBoolean(K_ON, true)
                .apply();
    }

    /**
     * An empty stored hash always fails, so with no PIN set every entry is rejected.
     */
    public static boolean verify(Context c, String pin) {
        String s = prefs(c).getString(K_SALT, "");
        String stored = prefs(c).getString(K_HASH, "");
        return !stored.isEmpty() && stored.equals(hash(s, pin));
    }

    /**
     * Digest input is the text salt, then ":", then pin, encoded as UTF-8; any exception makes the
     * result an empty string.
     */
    private static String hash(String salt, String pin) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return hex(md.digest((salt + ":" + pin).getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        // %02x pads each byte to two lowercase hex digits, and Formatter prints a negative byte as
        // unsigned, so -1 becomes ff.
        for (byte v : bytes) b.append(String.format("%02x", v));
        return b.toString();
    }

    /** Ask for the MPIN and verify it. */
    public static void askDialog(final Activity act, String maskedUser,
                                 final Done done, final Cancelled cancelled) {
        // Passes a null onForgot, so forgot() is never called and no forgot listener is attached.
        askDialog(act, maskedUser, done, cancelled, null);
    }

    /**
     * Ask for the MPIN and verify it; a non-null onForgot shows a "forgot"
     * button that closes the sheet and runs it. After five wrong tries the
     * sheet closes as cancelled.
     */
    public static void askDialog(final Activity act, String maskedUser,
                                 final Done done, final Cancelled cancelled, Runnable onForgot) {
        // A one-element array lets the lambda count wrong tries across calls; each dialog gets its
        // own counter starting at zero.
        final int[] tries = {0};
        final Sheet sheet = new Sheet(act, act.getString(R.string.use_password), cancelled);
        if (onForgot != null) {
            sheet.forgot(onForgot);
        }
        sheet.title.setText(act.getString(R.string.mpin_enter_title));
        // With no masked user the subtitle stays empty instead of showing the format string.
        sheet.sub.setText(maskedUser == null || maskedUser.isEmpty() ? ""
                : act.getString(R.string.mpin_enter_sub, maskedUser));
        sheet.onPin = pin -> {
            // On a match the sheet is dismissed before done runs.
            if (verify(act, pin)) {
                sheet.dialog.dismiss();
                if (done != null) done.ok();
                return;
            }
            // Worked count: wrong tries one to four shake with 4, 3, 2 and 1 remaining; the fifth
            // dismisses and calls cancelled instead of shaking.
            tries[0]++;
            if (tries[0] >= 5) {
                sheet.dialog.dismiss();
                if (cancelled != null) cancelled.cancelled();
                return;
            }
            sheet.shake(act.getString(R.string.mpin_wrong, 5 - tries[0]));
        };
        sheet.show();
    }

    /** Create or change the MPIN: enter it, then enter it again to confirm. */
    public static void setDialog(final Activity act, final Done done, final Cancelled cancelled) {
        // Holds the first entry between the two rounds; null means the next full PIN is the first
        // one.
        final String[] first = {null};
        final Sheet sheet = new Sheet(act, act.getString(R.string.cancel), cancelled);
        sheet.title.setText(act.getString(R.string.mpin_set_title));
        sheet.sub.setText(act.getString(R.string.mpin_set_sub));
        sheet.onPin = pin -> {
            if (first[0] == null) {
                first[0] = pin;
                // Clears the typed digits so the confirm round starts empty, without showing an
                // error.
                sheet.reset();
                sheet.title.setText(act.getString(R.string.mpin_confirm_title));
                sheet.sub.setText(act.getString(R.string.mpin_confirm_sub));
            } else if (pin.equals(first[0])) {
                set(act, pin);
                // Only reached after two identical entries; set has already stored a new salt and
                // hash and turned the lock on before the sheet closes.
                sheet.dialog.dismiss();
                if (done != null) done.ok();
            } else {
                // A mismatch drops the first entry and restores the set texts, so the next four
                // digits start over as a new first entry; shake then clears the digits.
                first[0] = null;
                sheet.title.setText(act.getString(R.string.mpin_set_title));
                sheet.sub.setText(act.getString(R.string.mpin_set_sub));
                sheet.shake(act.getString(R.string.mpin_mismatch_restart));
            }
        };
        sheet.show();
    }

    /** Numeric keypad dialog for entering a PIN. */
    public static final class Sheet {
        final AlertDialog dialog;
        final View root;
        final TextView title, sub, err;
        final View[] dots = new View[LENGTH];
        /**
         * Digits typed so far, never longer than LENGTH; dots() reads its length to decide which
         * dots are lit.
         */
        final StringBuilder pin = new StringBuilder();
        /**
         * Assigned by askDialog or setDialog after construction; digit() only schedules a
         * hand-over when it is non-null.
         */
        OnPin onPin;

        /**
         * Inflates the keypad without a parent, wires the ten digit keys, backspace and the
         * negative button, and wraps the view in an AlertDialog that stays hidden until show().
         */
        public Sheet(Activity act, String backLabel, Cancelled cancelled) {
            root = LayoutInflater.from(act).inflate(R.layout.dialog_mpin, null, false);
            title = root.findViewById(R.id.tv_mpin_title);
            sub = root.findViewById(R.id.tv_mpin_sub);
            err = root.findViewById(R.id.tv_mpin_err);
            int[] dotIds = {R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4};
            for (int i = 0; i < LENGTH; i++) dots[i] = root.findViewById(dotIds[i]);
            int[] keys = {R.id.mk_0, R.id.mk_1, R.id.mk_2, R.id.mk_3, R.id.mk_4,
                    R.id.mk_5, R.id.mk_6, R.id.mk_7, R.id.mk_8, R.id.mk_9};
            // The loop index is both the key's position in keys and the digit it enters, so mk_0
            // enters "0" and mk_9 enters "9".
            for (int digit = 0; digit < keys.length; digit++) {
                final String d = String.valueOf(digit);
                root.findViewById(keys[digit]).setOnClickListener(new ActionClickListener(1, this, d));
            }
            root.findViewById(R.id.mk_back).setOnClickListener(new ClickRouter(0, this));
            AlertDialog.Builder b = new AlertDialog.Builder(act);
            b.setView(root);
            dialog = b.create();
            // Cancelling the dialog itself, such as with the back button, also reports through
            // cancelled.
            dialog.setOnCancelListener(d -> { if (cancelled != null) cancelled.cancelled(); });
            TextView neg = root.findViewById(R.id.btn_mpin_neg);
            neg.setText(backLabel);
            neg.setOnClickListener(new ActionClickListener(2, this, cancelled));
        }

        static void handleDigitClick(Sheet s, String d, View v) {
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            s.digit(d);
        }

        static void handleBackspaceClick(Sheet s, View v) {
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            // Backspace on an empty entry only clears the error and redraws.
            if (s.pin.length() > 0) s.pin.setLength(s.pin.length() - 1);
            s.err.setText("");
            s.dots();
        }

        static void handleCancelClick(Sheet s, Cancelled cancelled, View v) {
            s.dialog.dismiss();
            if (cancelled != null) cancelled.cancelled();
        }

        /**
         * The sheet is dismissed before the action runs, so the action starts with it already
         * closed.
         */
        static void handleForgotClick(Sheet s, Runnable action, View v) {
            s.dialog.dismiss();
            action.run();
        }

        /**
         * Needs onPin to be non-null, which digit() checks before scheduling the hand-over.
         */
        static void notifyPinEntered(Sheet s) {
            s.onPin.entered(s.pin.toString());
        }

        /**
         * The window background is cleared to transparent and the root given its own drawable only
         * once the dialog is shown and has a window; the dots are then drawn for the current
         * entry.
         */
        public void show() {
            dialog.show();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                root.setBackgroundResource(R.drawable.bg_mpin_dialog);
            }
            dots();
        }

        public void forgot(Runnable action) {
            TextView f = root.findViewById(R.id.btn_mpin_forgot);
            f.setVisibility(View.VISIBLE);
            f.setOnClickListener(new ActionClickListener(3, this, action));
        }

        public void reset() {
            pin.setLength(0);
            dots();
        }

        /**
         * The error text is set before reset(), which clears only digits and dots, so the message
         * stays visible while the entry empties; the dot row swings 18 pixels through three cycles
         * over 420 ms and is then put back at zero.
         */
        public void shake(String message) {
            err.setText(message);
            View dotsRow = root.findViewById(R.id.ll_dots);
            dotsRow.animate().translationX(18f).setDuration(420)
                    .setInterpolator(new CycleInterpolator(3f))
                    .withEndAction(() -> dotsRow.setTranslationX(0f)).start();
            dotsRow.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            reset();
        }

        /**
         * Taps after the fourth digit are dropped, so presses made during the delay before
         * hand-over do not grow the entry.
         */
        public void digit(String d) {
            if (pin.length() >= LENGTH) return;
            pin.append(d);
            err.setText("");
            dots();
            if (pin.length() == LENGTH && onPin != null) {
                // hand the full PIN on after a short delay
                root.postDelayed(new RunnableDispatcher(2, this), 120);
            }
        }

        /**
         * Dot i is lit when i is below the entry length; with two digits, dots 0 and 1 are
         * selected. Only a dot switching from off to on pops from 55% scale to full size, so
         * redraws never re-animate dots already lit.
         */
        public void dots() {
            for (int i = 0; i < dots.length; i++) {
                boolean on = i < pin.length();
                boolean wasOn = dots[i].isSelected();
                dots[i].setSelected(on);
                if (on && !wasOn) {
                    dots[i].setScaleX(0.55f);
                    dots[i].setScaleY(0.55f);
                    dots[i].animate().scaleX(1f).scaleY(1f).setDuration(170)
                            .setInterpolator(new OvershootInterpolator(3f)).start();
                }
            }
        }
    }
}
