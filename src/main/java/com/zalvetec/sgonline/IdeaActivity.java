/*
 * Collects an idea as a subject and a body, checks their lengths, and sends them with the stored
 * mobile number and session id through the Retrofit API, showing a blocking loader while the call
 * runs. The toolbar's navigation click and the submit button are wired to IdeaClickListener
 * instances with kinds 0 and 1, which reach the private handlers through the static entry points
 * at the end. The `sending` flag is shared between submit() and both Retrofit callbacks so that
 * only one request is in flight at a time. On acceptance the form is reset, and on any failure it
 * is left as typed.
 */
package com.zalvetec.sgonline;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.IdeaSent;

import java.util.Locale;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import util.TextInputs;

/**
 * Lets the player submit an idea: a subject and a body.
 */
public class IdeaActivity extends AppCompatActivity {

    // Input length limits.
    private static final int SUBJECT_MIN = 3;
    private static final int SUBJECT_MAX = 80;
    /**
     * BODY_MIN is checked in submit() and again, against trimmed text, by the body watcher when
     * clearing a stale error; BODY_MAX appears here in the counter text.
     */
    private static final int BODY_MIN    = 10;
    private static final int BODY_MAX    = 1000;

    /**
     * Non-cancelable LoadingDialog shown from enqueue until a callback runs; it silently skips
     * showing if this activity is finishing or destroyed.
     */
    private ProgressDialog progress;
    private EditText etSubject, etBody;
    private TextView tvCount;
    private SharedPreferences settings;
    /**
     * True from just before enqueue until onResponse or onFailure; submit() returns at once while
     * it is set, so repeated taps send one request.
     */
    private boolean sending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea);

        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        progress = new LoadingDialog(this);
        progress.setCancelable(false);

        etSubject = findViewById(R.id.et_idea_subject);
        etBody    = findViewById(R.id.et_idea_body);
        tvCount   = findViewById(R.id.tv_idea_count);

        Toolbar toolbar = findViewById(R.id.toolbar_idea);
        toolbar.setNavigationOnClickListener(new IdeaClickListener(this, 0));
        // Base height captured once, before insets arrive; applyInsets adds the inset to this
        // fixed value, so repeated inset dispatches never stack extra height.
        int height = toolbar.getLayoutParams().height;
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> applyInsets(height, v, insets));
        ViewCompat.requestApplyInsets(toolbar);

        // Fills the counter for the empty body before any typing happens.
        count();

        etBody.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                // The counter uses raw length but the error check trims: a body of "  abc  "
                // counts 7 yet trims to 3, below BODY_MIN of 10, so the error stays.
                count();
                if (etBody.getError() != null
                    && s.toString().trim().length() >= BODY_MIN) etBody.setError(null);
            }
        });
        etSubject.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                // The subject error clears only once trimmed text reaches SUBJECT_MIN; shorter
                // edits keep it shown.
                if (etSubject.getError() != null
                    && s.toString().trim().length() >= SUBJECT_MIN) etSubject.setError(null);
            }
        });

        findViewById(R.id.btn_idea_submit).setOnClickListener(new IdeaClickListener(this, 1));
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device language.
     */
    private void count() {
        tvCount.setText(String.format(Locale.US,
                getString(R.string.idea_count), etBody.getText().length(), BODY_MAX));
    }

    /**
     * Checks run subject-empty, subject-short, body-empty, body-short; the first failure sets that
     * field's error, focuses it and returns, so only one error shows per tap.
     */
    private void submit() {
        if (sending) return;

        String subject = TextInputs.textOf(etSubject);
        String body    = TextInputs.textOf(etBody);

        if (subject.isEmpty()) {
            etSubject.setError(getString(R.string.idea_err_subject));
            etSubject.requestFocus();
            return;
        }
        if (subject.length() < SUBJECT_MIN) {
            etSubject.setError(getString(R.string.idea_err_subject_min));
            etSubject.requestFocus();
            return;
        }
        if (body.isEmpty()) {
            etBody.setError(getString(R.string.idea_err_body));
            etBody.requestFocus();
            return;
        }
        if (body.length() < BODY_MIN) {
            etBody.setError(getString(R.string.idea_err_body_min));
            etBody.requestFocus();
            return;
        }

        // Logged-in user's mobile, digits only.
        String mobile = settings.getString("umob", "").replaceAll("\\D", "");
        // Missing preferences give empty strings, and the request is still sent with them.
        String sessid = settings.getString("usessid", "");

        // Set before showing the loader so a second tap during show() is already blocked.
        sending = true;
        progress.show();

        // Retrofit on Android delivers these callbacks on the main thread, so they can touch views
        // and the flag directly.
        UrlFile.getInstance1().getMyApi1().submitIdea(mobile, sessid, subject, body)
                .enqueue(new Callback<IdeaSent>() {
                    @Override public void onResponse(Call<IdeaSent> c, Response<IdeaSent> r) {
                        sending = false;
                        dismiss();
                        // Retrofit's body() is null for an unsuccessful HTTP status or an empty
                        // body; both get the same offline message as a network failure.
                        IdeaSent body = r.body();
                        if (body == null) {
                            ResultDialog.error(IdeaActivity.this,
                                    getString(R.string.idea_failed_title),
                                    getString(R.string.idea_offline));
                            return;
                        }
                        // Server rejected the idea; its own message is shown and the typed text is
                        // kept for editing.
                        if (!body.status) {
                            ResultDialog.error(IdeaActivity.this,
                                    getString(R.string.idea_failed_title), body.message);
                            return;
                        }
                        // Accepted — clear the form ready for the next idea,
                        // then thank the player.
                        etSubject.setText("");
                        etBody.setText("");
                        // Cleared explicitly because the watchers only clear errors once text
                        // meets the minimum, which empty text never does.
                        etSubject.setError(null);
                        etBody.setError(null);
                        etSubject.clearFocus();
                        etBody.clearFocus();
                        count();
                        ResultDialog.success(IdeaActivity.this)
                                .title(getString(R.string.idea_sent_title))
                                .message(getString(R.string.idea_sent_body)).show();
                    }

                    // Transport or parse failure; the flag must be reset here too or submit()
                    // would stay locked.
                    @Override public void onFailure(Call<IdeaSent> c, Throwable t) {
                        sending = false;
                        dismiss();
                        ResultDialog.error(IdeaActivity.this,
                                getString(R.string.idea_failed_title),
                                getString(R.string.idea_offline));
                    }
                });
    }

    private void dismiss() {
        try {
            // Skips when not showing or the activity is finishing; any exception from a detached
            // window is swallowed.
            if (progress != null && progress.isShowing() && !isFinishing()) progress.dismiss();
        } catch (Exception ignored) {}
    }

    /**
     * Pads the toolbar by the status-bar inset and grows its height by the
     * same amount.
     */
    static WindowInsetsCompat applyInsets(int dp48, View toolbar, WindowInsetsCompat wi) {
        // Example: base 144 px and a 63 px status bar give 63 px top padding and a 207 px height;
        // insets are returned unconsumed so other views still receive them.
        int top = wi.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        toolbar.setPadding(toolbar.getPaddingLeft(), top,
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
        lp.height = dp48 + top;
        toolbar.setLayoutParams(lp);
        return wi;
    }

    @Override
    public void onDestroy() {
        // Dismisses a loader left open by a request still pending when the activity goes away.
        dismiss();
        super.onDestroy();
    }

    private void handleBackClick(View v) { finish(); }
    private void handleSubmitClick(View v) { submit(); }

    // ---- Entry points used by IdeaClickListener ----
    public static void onBackClick(IdeaActivity a, View v) { a.handleBackClick(v); }
    /**
     * Static bridges let the listener reach the private handlers without them being public.
     */
    public static void onSubmitClick(IdeaActivity a, View v) { a.handleSubmitClick(v); }
}
