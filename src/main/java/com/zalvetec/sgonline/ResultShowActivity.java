/*
 * Opens the deposit page given in the resurl extra inside a WebView with JavaScript and DOM
 * storage turned on. The WebViewClient passes every navigation to openOutside, which keeps web
 * pages in place and hands other schemes to the system. The same client drives the tvResult status
 * text: shown when a page starts, hidden when it finishes, and replaced when the main frame fails
 * to load. A missing URL shows a message and loads nothing.
 */
package com.zalvetec.sgonline;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The payment gateway's page for a deposit: the {@code payment_url} passed in the "resurl" extra,
 * shown in a WebView. Links to payment apps (upi:, intent: and the like) are handed to the system;
 * {@code tvResult} tells the state while the page loads or when it can't.
 */
public class ResultShowActivity extends AppCompatActivity {

    WebView webViewResult;
    TextView tvResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_show);
        webViewResult = findViewById(R.id.webViewResult);
        tvResult = findViewById(R.id.tvResult);

        String url = getIntent().getStringExtra("resurl");
        // A null or empty extra stops here, before any settings or client are set, so the WebView
        // stays blank under the message.
        if (url == null || url.isEmpty()) {
            showState("Payment page not available");
            return;
        }

        WebSettings webSettings = webViewResult.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webViewResult.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openOutside(request.getUrl());
            }

            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                showState("Loading payment page...");
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                tvResult.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors of images, scripts and other sub-resources are ignored; only a failing
                // main document changes the status line.
                if (request.isForMainFrame()) showState("Payment page could not be loaded");
            }
        });
        webViewResult.loadUrl(url);
    }

    /** Web pages stay in the WebView; any other scheme opens the app that handles it. */
    private boolean openOutside(Uri uri) {
        String scheme = uri.getScheme();
        // Returning false lets the WebView load the page itself.
        if ("http".equals(scheme) || "https".equals(scheme)) return false;
        try {
            Intent intent;
            if ("intent".equals(scheme)) {
                // The link is parsed into an Intent. Adding BROWSABLE limits it to activities that
                // accept links from browsers, and clearing the component and selector makes the
                // system pick the target by action and data instead of by a class the link names.
                intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            startActivity(intent);
        } catch (ActivityNotFoundException | java.net.URISyntaxException e) {
            showState("No app found for this payment");
        }
        return true;
    }

    private void showState(String text) {
        tvResult.setText(text);
        tvResult.setVisibility(View.VISIBLE);
    }
}
