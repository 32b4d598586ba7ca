package com.zalvetec.sgonline;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvetec.sgonline.api.files.UrlFile;

/**
 * Screen that asks the server for the latest version code and either reports the app is current or
 * opens the update sheet; it always finishes itself on error.
 */
public class UpdateActivity extends AppCompatActivity {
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
        // The server is told whether developer options are on as "1" or "0"; the intent's "url" is
        // kept only as a fallback download link.
        UrlFile.getInstance1().getMyApi1().getVer(DevGate.deviceId(this), DevGate.devOptionsOn(this) ? "1" : "0").enqueue(new UpdateActivity$1(this, legacyUrl));
    }
}
