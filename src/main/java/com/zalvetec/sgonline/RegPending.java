package com.zalvetec.sgonline;

import android.app.Activity;
import android.content.Intent;

/**
 * Shows the pending-registration dialog and, once it's dismissed (button or dismiss), sends the
 * user back to Login.
 * Guarded so the redirect happens once even if both the button and the dismiss callback fire.
 */
final class RegPending {
    private RegPending() {}

    /** Full path: dialog first, then redirect on dismiss (button or dismiss). */
    public static void showThenLogin(Activity activity, CharSequence msg) {
        // A one-element array so both lambdas share one mutable flag.
        final boolean[] done = new boolean[]{false};
        Runnable onDismiss = () -> redirectToLogin(done, activity);
        CharSequence text = (msg == null || msg.toString().trim().isEmpty())
                ? activity.getString(R.string.reg_pending_msg) : msg;
        // The same runnable is given to the button and to dismiss, so either path reaches the
        // redirect, and the flag makes sure only the first one acts.
        ResultDialog.pending(activity)
                .title(activity.getString(R.string.reg_pending_title))
                .message(text)
                .button(activity.getString(R.string.reg_pending_ok), onDismiss)
                .onDismiss(onDismiss)
                .show();
    }

    static void redirectToLogin(boolean[] done, Activity activity) {
        // Also skips if the activity is already finishing, so no Login screen is started from a
        // screen on its way out.
        if (done[0] || activity.isFinishing()) return;
        done[0] = true;
        activity.startActivity(new Intent(activity.getApplicationContext(), Login.class));
        // Clears the whole task so back from Login does not return to registration.
        activity.finishAffinity();
    }
}
