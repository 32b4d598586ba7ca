/*
 * Builds one dialog from the dialog_result layout. The icon, its glyph and the main button's
 * colour come from the kind passed to the private constructor. The static helpers build and show
 * in one call; the success, failed and pending factories return the instance for chained calls
 * before show(). A static field remembers the dialog on screen so that show() can dismiss it
 * first. The dismiss listener clears that field and runs the caller's onDismiss. Without an
 * Activity, or with one that is finishing or destroyed, nothing is shown.
 */
package com.zalvetec.sgonline;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's result dialog (layout dialog_result): an icon in the colour of its kind, a title, a
 * message, optional label/value rows and one or two buttons. The static calls show it at once;
 * success/failed/pending return a builder that shows on show(). A null or finishing Activity
 * shows nothing; a blank message falls back to a generic line.
 */
public final class ResultDialog {

    /**
     * The kinds are indexes into GLYPH and COLOR, so both arrays must keep five entries in this
     * order.
     */
    private static final int SUCCESS = 0, FAILED = 1, PENDING = 2, INFO = 3, INVALID = 4;
    private static final String[] GLYPH = {"\u2713", "\u2715", "\u2026", "i", "!"};
    private static final int[] COLOR = {
            Color.rgb(0x2E, 0x7D, 0x32), Color.rgb(0xC6, 0x28, 0x28), Color.rgb(0xEF, 0x8F, 0x00),
            Color.rgb(0x15, 0x65, 0xC0), Color.rgb(0xEF, 0x8F, 0x00)};

    /** The result dialog on screen; a new one replaces it instead of stacking on top. */
    private static ResultDialog live;

    private final Activity activity;
    private final View view;
    private TextView title, message, icon;
    private LinearLayout details;
    private Button button, button2;
    private boolean emphasised, hasButton;
    private Runnable onDismiss;
    private AlertDialog dialog;

    /**
     * A null Activity leaves view null, and every builder method checks view first, so the whole
     * chain does nothing.
     */
    private ResultDialog(Activity a, int kind) {
        this.activity = a;
        // Inflated with no parent; AlertDialog hosts it later through setView in show().
        this.view = a == null ? null : a.getLayoutInflater().inflate(R.layout.dialog_result, null);
        if (view == null) return;
        icon = view.findViewById(R.id.res_icon);
        title = view.findViewById(R.id.res_title);
        message = view.findViewById(R.id.res_message);
        details = view.findViewById(R.id.res_details);
        button = view.findViewById(R.id.res_button);
        button2 = view.findViewById(R.id.res_button2);
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(GradientDrawable.OVAL);
        disc.setColor(COLOR[kind]);
        icon.setBackground(disc);
        icon.setText(GLYPH[kind]);
        button.setBackgroundColor(COLOR[kind]);
    }

    public static ResultDialog success(Activity a) { return new ResultDialog(a, SUCCESS); }

    public static ResultDialog failed(Activity a) { return new ResultDialog(a, FAILED); }

    public static ResultDialog pending(Activity a) { return new ResultDialog(a, PENDING); }

    public static void error(Activity a, CharSequence msg) {
        // With a null Activity the title is null as well; show() then returns at once.
        error(a, a == null ? null : a.getString(R.string.notify_error_title), msg);
    }

    public static void error(Activity a, CharSequence head, CharSequence msg) {
        show(new ResultDialog(a, FAILED), head, msg);
    }

    public static void info(Activity a, CharSequence head, CharSequence msg) {
        show(new ResultDialog(a, INFO), head, msg);
    }

    public static void ok(Activity a, CharSequence head, CharSequence msg) {
        show(new ResultDialog(a, SUCCESS), head, msg);
    }

    /** A validation notice: what the user entered is not accepted, with the reason. */
    public static void invalid(Activity a, CharSequence reason) {
        show(new ResultDialog(a, INVALID), a == null ? null : a.getString(R.string.sgp_invalid_title), reason);
    }

    private static void show(ResultDialog d, CharSequence head, CharSequence msg) {
        // Only the Activity is checked here; the finishing and destroyed checks happen in show().
        if (d.activity == null) return;
        // A blank message, such as null or only spaces, is replaced by the generic error line so
        // the dialog never opens empty.
        d.title(head).message(blank(msg) ? d.activity.getString(R.string.notify_error_generic) : msg).show();
    }

    /** Forgets the dialog on screen (it stays up, but the next one no longer replaces it). */
    public static void clearLiveInput() {
        live = null;
    }

    private static boolean blank(CharSequence s) {
        // Trimming means a message of only spaces counts as blank and its TextView is hidden.
        return s == null || s.toString().trim().isEmpty();
    }

    public ResultDialog title(CharSequence text) {
        if (view != null) setOrHide(title, text);
        return this;
    }

    public ResultDialog message(CharSequence text) {
        if (view != null) setOrHide(message, text);
        return this;
    }

    /** Adds one label/value row under the message. */
    public ResultDialog detail(String label, String value) {
        if (view == null) return this;
        LinearLayout row = new LinearLayout(activity);
        TextView l = new TextView(activity), v = new TextView(activity);
        l.setText(label);
        v.setText(value);
        v.setTextColor(Color.BLACK);
        // Width 0 with weight 1 lets the label take the remaining width, which pushes the value to
        // the row's right end.
        row.addView(l, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(v);
        details.addView(row);
        details.setVisibility(View.VISIBLE);
        return this;
    }

    /** Main button: dismisses, then runs {@code action} (may be null). */
    public ResultDialog button(String text, Runnable action) {
        if (view == null) return this;
        // Recorded so that show() does not replace this button with the default OK.
        hasButton = true;
        button.setText(text);
        button.setOnClickListener(new ResultDialogClickListener(this, action, 1));
        return this;
    }

    /** Second, quieter button: dismisses, then runs {@code action} (may be null). */
    public ResultDialog secondary(String text, Runnable action) {
        if (view == null) return this;
        button2.setText(text);
        button2.setVisibility(View.VISIBLE);
        button2.setOnClickListener(new ResultDialogClickListener(this, action, 0));
        return this;
    }

    /** Pops the icon in when shown. */
    public ResultDialog emphasis() {
        emphasised = true;
        return this;
    }

    /** Runs whenever the dialog goes away, by a button, Back or a tap outside. */
    public ResultDialog onDismiss(Runnable r) {
        onDismiss = r;
        return this;
    }

    public void show() {
        if (view == null || activity.isFinishing() || activity.isDestroyed()) return;
        // A dialog with no button set still gets one: OK, which only dismisses.
        if (!hasButton) button(activity.getString(android.R.string.ok), null);
        // The previous dialog is dismissed unless its Activity is already destroyed; its own
        // onDismiss callback still runs through its listener.
        if (live != null && live.dialog != null && !live.activity.isDestroyed()) live.dialog.dismiss();
        // live is set only after the old dialog is dismissed, and onDialogShown clears live only
        // when it still points at the closing dialog, so the new one stays recorded.
        live = this;
        dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.setOnDismissListener(d -> onDialogShown(this, d));
        dialog.show();
        if (emphasised) {
            // The icon is set to zero size after the dialog is visible and then grows over 450 ms,
            // overshooting a little before it settles.
            icon.setScaleX(0f);
            icon.setScaleY(0f);
            icon.animate().scaleX(1f).scaleY(1f).setDuration(450).setInterpolator(new OvershootInterpolator(3f)).start();
        }
    }

    static void onButtonClicked(ResultDialog d, Runnable action, View v) {
        // The dialog is dismissed before the action runs, so an action that opens another
        // ResultDialog is not closed by this one; the dismissal also fires onDismiss.
        d.dialog.dismiss();
        if (action != null) action.run();
    }

    static void onSecondaryClicked(ResultDialog d, Runnable action, View v) {
        onButtonClicked(d, action, v);
    }

    /** Dismiss listener of the shown dialog. */
    static void onDialogShown(ResultDialog d, DialogInterface di) {
        // The identity check keeps an older dialog's dismissal from forgetting a newer one that
        // has already replaced it.
        if (live == d) live = null;
        if (d.onDismiss != null) d.onDismiss.run();
    }

    private static void setOrHide(TextView tv, CharSequence text) {
        tv.setText(text);
        // A blank text hides the view entirely instead of leaving an empty line.
        tv.setVisibility(blank(text) ? View.GONE : View.VISIBLE);
    }
}
