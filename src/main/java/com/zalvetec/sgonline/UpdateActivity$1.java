package com.zalvetec.sgonline;

import android.content.pm.PackageInfo;
import android.widget.Toast;

import com.zalvetec.sgonline.api.response.GetUPI;
import com.zalvetec.sgonline.update.UpdateSheet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for the version request; every branch first checks that the activity is still alive so
 * no toast or sheet is shown on a finishing screen.
 */
class UpdateActivity$1 implements Callback<GetUPI> {
    final UpdateActivity activity;
    final String legacyUrl;

    public UpdateActivity$1(UpdateActivity activity, String str) {
        this.activity = activity;
        this.legacyUrl = str;
    }

    public static void runFinishIfNeeded(UpdateActivity$1 callback) {
        callback.finishIfNeeded();
    }

    /**
     * The sheet is dismissible only when opened from chat, so only then does dismissing it close
     * this screen.
     */
    private void finishIfNeeded() {
        if (UpdateActivity.isFromChat(this.activity)) {
            this.activity.finish();
        }
    }

    @Override
    public void onFailure(Call<GetUPI> call, Throwable t) {
        if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
            ApiError.show(this.activity, t);
            this.activity.finish();
        }
    }

    @Override
    public void onResponse(Call<GetUPI> call, Response<GetUPI> response) {
        // A reply counts only when its status is exactly "true"; anything else, including an empty
        // body, ends in the bad-reply toast.
        if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
            GetUPI body = response.body();
            if (body != null && "true".equals(body.getStatus())) {
                int server = 0;
                try {
                    // An unparsable or null message leaves server at 0, which is never above the
                    // installed code, so it reads as "up to date".
                    server = Integer.parseInt(body.getMessage().trim());
                } catch (Exception ignored) {
                }
                int current = 0;
                try {
                    PackageInfo info = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
                    current = info.versionCode;
                } catch (Exception ignored) {
                }
                // Equal versions also count as current; for example server 42 against installed 42
                // shows the latest toast.
                if (server <= current) {
                    Toast.makeText(this.activity, R.string.upd_latest, Toast.LENGTH_LONG).show();
                    this.activity.finish();
                    return;
                }
                String apk = body.getApi_limit();
                // Fall back to the URL passed in the intent when the server gives none
                if ((apk == null || apk.trim().isEmpty()) && this.legacyUrl != null) {
                    apk = this.legacyUrl;
                }
                String changelog = body.getApi_sts();
                // Dismissal runs finishIfNeeded through dispatcher kind 4, and the sheet blocks
                // dismissal unless the screen came from chat.
                UpdateSheet.show(this.activity, server, apk, changelog, !UpdateActivity.isFromChat(this.activity), new GenericCallbacks(6, this.activity)).onDismiss(new RunnableDispatcher(4, this));
                return;
            }
            UpdateActivity.abortWithError(this.activity);
        }
    }
}
