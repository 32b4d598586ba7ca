/*
 * Shows a bottom-sheet dialog that offers an app update, then downloads and installs it. show()
 * builds the download URL from a host, builds the views, then requests app info from the server,
 * which may overwrite the version name, URL, type, size, hash and notes before the header is
 * repainted. The primary button goes through onPrimary: type "0" opens a web page, otherwise
 * UpdateManager downloads the file and reports back through onProgress, onReady and onError, and
 * installer results arrive through InstallStatusReceiver as onInstallStatus. The downloaded file
 * and the awaitingPermission flag are shared between clicks, those callbacks and a lifecycle
 * observer that resumes a blocked install. In force mode the sheet cannot be dismissed by the user
 * except through the exit button, which also calls onExit.
 */
package com.zalvetec.sgonline.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalvetec.sgonline.R;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.AppInfo;

import java.io.File;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public final class UpdateSheet
        implements UpdateManager.Listener, InstallStatusReceiver.Listener {

    public interface OnExit { void exit(); }

    private final Activity activity;
    /**
     * When true the sheet cannot be cancelled, dragged or collapsed, and the secondary button
     * calls onExit after dismissing.
     */
    private final boolean force;
    private final OnExit onExit;

    private BottomSheetDialog dialog;
    private TextView tvVersion, tvNotes, tvNotesLabel, tvStatus;
    private View progressBox, permBox, notesScroll;
    private ProgressBar bar;
    private Button primary, secondary;

    private String verName = "";
    private int verCode;
    /**
     * verType "1" is the download path and "0" the browser path; an empty url makes onPrimary
     * report "no download address".
     */
    private String url = "", verType = "1", sha = null, notes = "";
    private long size = 0;

    /**
     * Set by onReady; once non-null, the primary button installs this file again instead of
     * downloading, and install failures offer a manual install.
     */
    private File ready;
    /**
     * Set when installing needs the install-unknown-apps permission; it routes the primary button
     * to the permission screen and lets onResume retry the install.
     */
    private boolean awaitingPermission;
    private Runnable onDismiss;

    private UpdateSheet(Activity a, boolean force, OnExit onExit) {
        this.activity = a;
        this.force = force;
        this.onExit = onExit;
    }


    private void build() {
        dialog = new BottomSheetDialog(activity);
        View v = activity.getLayoutInflater()
                .inflate(R.layout.sheet_update, null);
        dialog.setContentView(v);

        // The content view's parent is the sheet container, so clearing its colour lets the
        // inflated layout's own background show.
        View parent = (View) v.getParent();
        if (parent != null) parent.setBackgroundColor(Color.TRANSPARENT);

        tvVersion = v.findViewById(R.id.upd_version);
        tvNotes = v.findViewById(R.id.upd_notes);
        tvNotesLabel = v.findViewById(R.id.upd_notes_label);
        notesScroll = v.findViewById(R.id.upd_notes_scroll);
        tvStatus = v.findViewById(R.id.upd_status);
        progressBox = v.findViewById(R.id.upd_progress_box);
        permBox = v.findViewById(R.id.upd_perm);
        bar = v.findViewById(R.id.upd_progress);
        primary = v.findViewById(R.id.upd_primary);
        secondary = v.findViewById(R.id.upd_secondary);

        // A forced update can only be left through the secondary button, which then calls onExit.
        dialog.setCancelable(!force);
        dialog.setCanceledOnTouchOutside(!force);

        if (force) {
            BottomSheetBehavior<FrameLayout> b = dialog.getBehavior();
            b.setDraggable(false);
            // Expanded with collapsing skipped and dragging off, so the forced sheet stays fully
            // open.
            b.setState(BottomSheetBehavior.STATE_EXPANDED);
            b.setSkipCollapsed(true);
            View handle = v.findViewById(R.id.upd_handle);
            if (handle != null) handle.setVisibility(View.INVISIBLE);
        }

        secondary.setText(force ? R.string.upd_exit : R.string.upd_later);
        secondary.setOnClickListener(this::onCancelClick);
        primary.setOnClickListener(this::onPrimaryClick);

        // Cancels any running download and unregisters from install status broadcasts so a
        // dismissed sheet stops receiving callbacks, then runs the caller's hook.
        dialog.setOnDismissListener(d -> {
            UpdateManager.cancel();
            InstallStatusReceiver.setListener(null);
            Runnable r = onDismiss;
            if (r != null) r.run();
        });

        // Continue the pending install once the user returns with the permission granted
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(
                    new DefaultLifecycleObserver() {
                        @Override
                        public void onResume(@NonNull LifecycleOwner o) {
                            // Acts only when an install was blocked on permission and it is now
                            // granted; the flag is cleared first so later resumes do not start the
                            // install again.
                            if (awaitingPermission
                                    && UpdateManager.canInstall(activity)) {
                                awaitingPermission = false;
                                permBox.setVisibility(View.GONE);
                                if (ready != null) install(ready);
                            }
                        }
                    }
            );
        }

        // Registered before showing so installer results reach this sheet; the dismiss listener
        // clears it again. At this point paintHeader shows verCode, as verName is still empty.
        InstallStatusReceiver.setListener(this);
        paintHeader();
        dialog.show();
    }

    private void enablePrimary() {
        if (primary == null) return;
        primary.setEnabled(true);
        primary.setAlpha(1f);
    }

    /**
     * Starts installing the file and handles the three outcomes UpdateManager reports: permission
     * needed, failed, or started.
     */
    private void install(File apk) {
        UpdateManager.Start start = UpdateManager.install(activity, apk);
        // The primary button is relabelled and enabled; because awaitingPermission is now true,
        // the next click opens the permission screen via onPrimary.
        if (start == UpdateManager.Start.NEEDS_PERMISSION) {
            awaitingPermission = true;
            permBox.setVisibility(View.VISIBLE);
            primary.setText(R.string.upd_allow);
            enablePrimary();
            tvStatus.setText("");
            return;
        }
        // Routed through the same path as a failed installer broadcast, so a manual install button
        // is offered when a file is ready.
        if (start == UpdateManager.Start.FAILED) {
            onInstallStatus(
                    PackageInstaller.STATUS_FAILURE,
                    "installer unavailable"
            );
            return;
        }
        progressBox.setVisibility(View.VISIBLE);
        bar.setVisibility(View.VISIBLE);
        bar.setIndeterminate(true);
        tvStatus.setText(R.string.upd_installing);
        primary.setText(R.string.upd_install);
        // Make the button usable again after a short while
        primary.postDelayed(this::enablePrimary, 4000);
    }

    /**
     * Asynchronous request; a network failure or any exception leaves the values set in show() in
     * place.
     */
    private void loadInfo() {
        try {
            UrlFile.getInstance1().getMyApi1().appInfo()
                    .enqueue(new Callback<AppInfo>() {
                        @Override
                        public void onResponse(Call<AppInfo> c,
                                               Response<AppInfo> r) {
                            AppInfo info = r.body();
                            // A missing body or a false status keeps the defaults.
                            if (info == null || !info.status) return;

                            if (activity.isFinishing()) return;
                            // Server data is applied only if either version code is unknown (zero
                            // or less) or both match; for example server 12 with caller 12 is
                            // applied, while server 12 with caller 11 is ignored entirely.
                            if (!(info.verCode <= 0
                                    || verCode <= 0
                                    || info.verCode == verCode)) return;

                            if (info.verName != null)
                                verName = info.verName.trim();
                            // A blank server URL keeps the one built from the host.
                            if (info.url != null && !info.url.trim().isEmpty())
                                url = info.url.trim();
                            if (info.verType != null && !info.verType.trim().isEmpty())
                                verType = info.verType.trim();

                            // A negative size is clamped to 0, so paintHeader uses the string
                            // without a size.
                            size = Math.max(0, info.size);
                            sha = info.sha256;
                            notes = info.notes == null ? "" : info.notes.trim();

                            paintHeader();
                        }

                        @Override
                        public void onFailure(Call<AppInfo> c, Throwable t) {
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    /**
     * Checks in order: browser type, pending permission, already downloaded file, missing URL, and
     * only then a new download.
     */
    private void onPrimary() {
        if ("0".equals(verType)) {
            openInBrowser();
            return;
        }
        if (awaitingPermission) {
            openPermission();
            return;
        }
        if (ready != null) {
            install(ready);
            return;
        }
        if (url.isEmpty()) {
            showStatus(
                    activity.getString(
                            R.string.upd_failed,
                            "no download address"
                    ),
                    false
            );
            return;
        }
        startDownload();
    }

    private void openInBrowser() {
        String link = url.replaceFirst("\\?v=\\d+$", "");
        if (link.endsWith("/SGOnline.apk")) {
            link = link.substring(
                    0,
                    link.length() - "/SGOnline.apk".length()
            );
        }
        if (link.isEmpty()) return;

        Intent browser = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(link)
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            activity.startActivity(browser);
        } catch (ActivityNotFoundException e) {
            showStatus(
                    activity.getString(R.string.upd_failed, "no browser"),
                    false
            );
        }
    }

    private void openPermission() {
        try {
            activity.startActivity(
                    UpdateManager.permissionIntent(activity)
            );
        } catch (ActivityNotFoundException e) {
            showStatus(
                    activity.getString(R.string.upd_perm_body),
                    false
            );
        }
    }

    /**
     * The name falls back to the version code, so verName "" with verCode 12 shows "12"; a
     * positive size picks the format that also shows UpdateManager.mb(size).
     */
    private void paintHeader() {
        String name = verName.isEmpty()
                ? String.valueOf(verCode)
                : verName;
        tvVersion.setText(size > 0
                ? activity.getString(
                R.string.upd_version_size,
                name,
                UpdateManager.mb(size)
        )
                : activity.getString(R.string.upd_version, name));

        tvNotes.setText(
                notes.isEmpty()
                        ? activity.getString(R.string.upd_default_notes)
                        : notes
        );

        // The notes label and scroll area are always shown, with default notes when none were
        // received.
        tvNotesLabel.setVisibility(View.VISIBLE);
        notesScroll.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the sheet, derives its URL, shows it and starts the info request, returning the
     * sheet so callers can add onDismiss or dismiss it.
     */
    public static UpdateSheet show(
            Activity a,
            int verCode,
            String host,
            String verType,
            boolean force,
            OnExit onExit
    ) {
        UpdateSheet s = new UpdateSheet(a, force, onExit);
        s.verCode = verCode;
        // A null type becomes "1", the download path.
        s.verType = verType == null ? "1" : verType.trim();

        // Normalize the host: drop the scheme and trailing slashes
        String h = host == null
                ? ""
                : host.trim().replaceFirst("(?i)^https?://", "");
        while (h.endsWith("/")) {
            h = h.substring(0, h.length() - 1);
        }

        s.url = h.isEmpty()
                ? ""
                : "https://" + h + "/SGOnline.apk" + "?v=" + verCode;
        // build() comes first because the info callback paints the views it looks up.
        s.build();
        s.loadInfo();
        return s;
    }

    /**
     * block only decides whether the progress bar is visible alongside the message.
     */
    private void showStatus(String msg, boolean block) {
        progressBox.setVisibility(View.VISIBLE);
        bar.setVisibility(block ? View.VISIBLE : View.GONE);
        tvStatus.setText(msg);
    }

    private void startDownload() {
        progressBox.setVisibility(View.VISIBLE);
        bar.setVisibility(View.VISIBLE);
        bar.setIndeterminate(true);
        tvStatus.setText(
                activity.getString(R.string.upd_downloading_nosize, "")
        );
        // Disabled and dimmed to 0.6 alpha until onError or install re-enables it, preventing a
        // second download from a repeated click.
        primary.setEnabled(false);
        primary.setAlpha(0.6f);
        UpdateManager.download(
                activity,
                url,
                verCode,
                size,
                sha,
                this
        );
    }

    public void dismiss() {
        // Guarded so calling it on a sheet that is not showing does nothing.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public UpdateSheet onDismiss(Runnable r) {
        onDismiss = r;
        return this;
    }

    void onCancelClick(View v) {
        // The download is cancelled here and again by the dismiss listener; onExit runs only in
        // force mode.
        UpdateManager.cancel();
        dialog.dismiss();
        if (force && onExit != null) onExit.exit();
    }

    void onPrimaryClick(View v) {
        onPrimary();
    }

    /**
     * Wired to the primary button only after an install failure with a ready file; without
     * permission it sets awaitingPermission, so onResume retries install(ready) once permission is
     * granted.
     */
    void onInstallClick(View v) {
        if (!UpdateManager.canInstall(activity)) {
            awaitingPermission = true;
            permBox.setVisibility(View.VISIBLE);
            openPermission();
        } else {
            UpdateManager.viewInstall(activity, ready);
        }
    }

    @Override
    public void onProgress(long done, long total) {
        if (total > 0) {
            bar.setIndeterminate(false);
            // Percent and a per-mille bar value are derived from the same ratio and capped if done
            // overshoots total; for example 5 MB of 20 MB gives 25 and 250.
            int pct = (int) Math.min(100, done * 100 / total);
            bar.setProgress((int) Math.min(1000, done * 1000 / total));
            tvStatus.setText(
                    activity.getString(
                            R.string.upd_downloading,
                            pct,
                            UpdateManager.mb(done),
                            UpdateManager.mb(total)
                    )
            );
            // Once all bytes have arrived the text switches to the verifying message.
            if (done >= total)
                tvStatus.setText(R.string.upd_verifying);
        } else {
            // With no known total, only the downloaded amount is shown.
            tvStatus.setText(
                    activity.getString(
                            R.string.upd_downloading_nosize,
                            UpdateManager.mb(done)
                    )
            );
        }
    }

    @Override
    public void onReady(File apk) {
        // Stored before installing so later retries and the manual install button reuse this file.
        ready = apk;
        bar.setIndeterminate(false);
        bar.setProgress(1000);
        install(apk);
    }

    @Override
    public void onError(String msg) {
        showStatus(msg, false);
        primary.setText(R.string.upd_retry);
        enablePrimary();
    }

    @Override
    public void onInstallStatus(int status, String message) {
        // Results arriving while the activity is finishing are dropped.
        if (activity.isFinishing()) return;
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            tvStatus.setText(R.string.upd_confirm);
        } else if (status == PackageInstaller.STATUS_SUCCESS) {
            tvStatus.setText(R.string.upd_installing);
        } else {
            bar.setIndeterminate(false);
            showStatus(
                    activity.getString(
                            R.string.upd_failed,
                            (message == null || message.isEmpty())
                                    ? String.valueOf(status)
                                    : message
                    ),
                    false
            );
            if (ready != null) {
                primary.setText(R.string.upd_install_manual);
                // Replaces the primary listener, so later clicks go to onInstallClick instead of
                // onPrimary.
                primary.setOnClickListener(this::onInstallClick);
            }
            enablePrimary();
        }
    }
}
