/*
 * Asks the server for the latest version code and compares it with the installed one. It then
 * either reports being up to date, shows an update sheet, or shows an error, finishing itself in
 * every case except when the sheet is shown. fromChat is passed negated to the sheet and decides
 * whether dismissing the sheet also closes this screen.
 */
package com.zalvetec.sgonline;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.GetUPI;
import com.zalvetec.sgonline.update.UpdateSheet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateActivity extends AppCompatActivity {
    /**
     * Read once in onCreate from the fromChat intent extra, defaulting to false.
     */
    private boolean fromChat;

    public static boolean isFromChat(UpdateActivity activity) {
        return activity.fromChat;
    }

    public static void abortWithError(UpdateActivity activity) {
        activity.failed();
    }

    private void failed() {
        Toast.makeText(this, R.string.err_bad_reply, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromChat = getIntent().getBooleanExtra("fromChat", false);
        String legacyUrl = getIntent().getStringExtra("url");
        // The second argument is "1" when DevGate.devOptionsOn returns true and "0" otherwise. The
        // reply is handled by VersionCallback.
        UrlFile.getInstance1().getMyApi1().getVer(DevGate.deviceId(this), DevGate.devOptionsOn(this) ? "1" : "0").enqueue(new VersionCallback(this, legacyUrl));
    }

    static class VersionCallback implements Callback<GetUPI> {
        final UpdateActivity activity;
        final String legacyUrl;

        public VersionCallback(UpdateActivity activity, String legacyUrl) {
            this.activity = activity;
            this.legacyUrl = legacyUrl;
        }

        public static void runFinishIfNeeded(VersionCallback callback) {
            callback.finishIfNeeded();
        }

        /**
         * Runs when the sheet is dismissed, through RunnableDispatcher kind 4. A screen opened
         * from chat closes along with the sheet; otherwise the screen stays open.
         */
        private void finishIfNeeded() {
            if (UpdateActivity.isFromChat(this.activity)) {
                this.activity.finish();
            }
        }

        @Override
        public void onFailure(Call<GetUPI> call, Throwable t) {
            // Skips all work once the screen is finishing or destroyed, so a late reply never
            // shows UI on an activity that is going away.
            if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
                ApiError.show(this.activity, t);
                this.activity.finish();
            }
        }

        @Override
        public void onResponse(Call<GetUPI> call, Response<GetUPI> response) {
            if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
                GetUPI body = response.body();
                if (body != null && "true".equals(body.getStatus())) {
                    int server = 0;
                    try {
                        // A non-numeric message leaves server at 0: " 42 " parses to 42, but "v42"
                        // stays 0. A null message throws inside the try, is caught, and also
                        // leaves 0.
                        server = Integer.parseInt(body.getMessage().trim());
                    } catch (Exception ignored) {
                    }
                    int current = 0;
                    try {
                        PackageInfo info = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
                        // versionCode is the installed build's integer version. If the lookup
                        // fails, current stays 0.
                        current = info.versionCode;
                    } catch (Exception ignored) {
                    }
                    // An equal version counts as latest: server 42 against installed 42 shows the
                    // toast and finishes. If both lookups fail, 0 against 0 does the same, so no
                    // sheet appears.
                    if (server <= current) {
                        Toast.makeText(this.activity, R.string.upd_latest, Toast.LENGTH_LONG).show();
                        this.activity.finish();
                        return;
                    }
                    // A link that is only spaces counts as missing too. With no legacy url, a null
                    // or blank value goes to the sheet as it is.
                    String apk = body.getApi_limit();
                    // Fall back to the URL passed in the intent when the server gives none
                    if ((apk == null || apk.trim().isEmpty()) && this.legacyUrl != null) {
                        apk = this.legacyUrl;
                    }
                    String changelog = body.getApi_sts();
                    // The sheet receives the server version, the link and the changelog. Its
                    // dismiss action is RunnableDispatcher kind 4, which calls runFinishIfNeeded.
                    UpdateSheet.show(this.activity, server, apk, changelog, !UpdateActivity.isFromChat(this.activity), new GenericCallbacks(6, this.activity)).onDismiss(new RunnableDispatcher(4, this));
                    return;
                }
                // Reached for a null body or for any status other than the exact string "true". It
                // shows the bad-reply toast and finishes.
                UpdateActivity.abortWithError(this.activity);
            }
        }
    }
}
