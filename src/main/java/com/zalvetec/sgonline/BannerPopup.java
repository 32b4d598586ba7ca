package com.zalvetec.sgonline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.Banner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * Server-controlled promo banner popup, shown at most once per app run.
 *
 * <p>{@code freq}: {@code "once"} = once for a given {@code ver}; {@code "daily"} = once per
 * calendar day for a given {@code ver}. Default is {@code "daily"}. The last shown {@code ver}
 * and day are stored in {@code SharedPreferences("banner")}.</p>
 */
public final class BannerPopup {

    private BannerPopup() { }

    /** Set once a banner is shown in this run; later calls skip the request. */
    private static boolean shownThisRun = false;

    public static void displayBanner(final Activity activity, final Banner b) {
        show(activity, b);
    }

    public static void maybeShow(final Activity activity) {
        maybeShow(activity, null);
    }

    /** Fetches the banner and shows it if due; otherwise runs {@code onDone}. */
    public static void maybeShow(final Activity activity, final Runnable onDone) {
        // Fast path: if a banner already displayed this run, skip the network request entirely.
        if (shownThisRun) {
            run(onDone);
            return;
        }

        UrlFile.getInstance1().getMyApi1().getBanner().enqueue(new Callback<Banner>() {
            @Override public void onResponse(Call<Banner> call, Response<Banner> response) {
                Banner b = response.body();
                if (b == null || !b.on || b.url == null || b.url.isEmpty()) {
                    run(onDone);
                    return;
                }
                // The reply arrives asynchronously, and the activity may be gone by then; a dialog
                // on a dead window would fail.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    run(onDone);
                    return;
                }

                SharedPreferences sp = activity.getSharedPreferences("banner", Context.MODE_PRIVATE);
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                String freq  = (b.freq == null) ? "daily" : b.freq;

                // Dates use the device's local time zone, so "daily" rolls over at local midnight.
                final boolean alreadyToday = today.equals(sp.getString("day", ""));
                final int lastVer = sp.getInt("ver", -1);
                // A banner whose ver differs from the stored one always shows, whatever the freq.
                if ("once".equals(freq) && lastVer == b.ver) {
                    // "once": already shown for this ver.
                    run(onDone);
                    return;
                }
                // Any freq other than "once" or "daily" never matches here, so such a banner shows
                // on every run.
                if ("daily".equals(freq) && lastVer == b.ver && alreadyToday) {
                    // Already displayed this ver today.
                    run(onDone);
                    return;
                }

                // Mark shown before building the dialog so later calls skip the request.
                markShownThisRun();
                // onDone is not run on this path, only when the banner is skipped or the request
                // fails.
                displayBanner(activity, b);
                // Prefs are written even if the dialog later fails to show, so that ver or day
                // counts as shown.
                sp.edit().putInt("ver", b.ver).putString("day", today).apply();
            }

            @Override public void onFailure(Call<Banner> call, Throwable t) {
                run(onDone); // failures are silent
            }
        });
    }

    public static void markShownThisRun() {
        shownThisRun = true;
    }

    /** Invokes {@code onDone} if non-null. */
    public static void runCallback(final Runnable onDone) {
        run(onDone);
    }

    /** Close-button handler: dismisses {@code dialog}. */
    public static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private static void run(Runnable r) { if (r != null) r.run(); }

    /** Builds and shows the popup from the {@code dialog_banner} layout. */
    private static void show(Activity a, Banner b) {
        final Dialog dialog = new Dialog(a);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_banner);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        TextView tvTitle = dialog.findViewById(R.id.tv_banner_title);
        if (b.title != null && !b.title.trim().isEmpty()) {
            tvTitle.setText(b.title.trim());
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        ImageView ivBanner = dialog.findViewById(R.id.iv_banner);
        // The image is loaded with the application context.
        Context app = a.getApplicationContext();
        Glide.with(app).load(b.url).into(ivBanner);
        dialog.findViewById(R.id.btn_banner_close).setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.setCanceledOnTouchOutside(true);
        if (!a.isFinishing() && !a.isDestroyed()) {
            // The show is guarded and exceptions are swallowed because the window can vanish
            // between the check and the show.
            try { dialog.show(); } catch (RuntimeException ignored) { }
        }
    }
}
