package com.zalvetec.sgonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.firebasedir.MyFirebaseMessagingService;
import com.zalvetec.sgonline.fragments.AddMoneyFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Wallet jobs: add money, withdraw, bank and UPI details, live wallet events. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    static final String MOB = "9876543210";
    @Rule public StandIn standIn = new StandIn();

    // ------------------------------------------------------------------ helpers (also used by StatementJobsTest)

    /** Signs in as a returning user who has read the notices. */
    static void signIn(StandIn s) throws Exception {
        Settings.Secure.putString(StandIn.app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1d2e4b6a70");  // a phone has one
        s.signIn(MOB, "secret1");
        prefs().edit().putString("last_notice_id", "2").commit();
    }

    /** The drawer opened on one of its screens by the "open" extra, as the app's shortcuts do. */
    static DrawerActivity open(String screen) {
        DrawerActivity a = StandIn.launch(new Intent(StandIn.app(), DrawerActivity.class).putExtra("open", screen));
        settle();
        return a;
    }

    /** Runs the looper until the app has no call in flight for a moment, then lets a second pass (animations). */
    static void settle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            long end = System.currentTimeMillis() + 500;
            StandIn.waitFor(() -> System.currentTimeMillis() > end);
        }
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView t) b.append(t.getText()).append(" | ");
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) b.append(texts(g.getChildAt(i)));
        return b.toString();
    }

    /** The showing dialog whose text holds this text (waits for it). */
    static Dialog dialogWith(String text) {
        Dialog[] found = new Dialog[1];
        StandIn.waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--)
                if (shown.get(i).isShowing() && texts(shown.get(i).getWindow().getDecorView()).contains(text)) found[0] = shown.get(i);
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the clickable view that shows this text (the nth such view). */
    static void tap(View root, String text, int nth) {
        View v = findAll(root, text).get(nth);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static void tap(View root, String text) {
        tap(root, text, 0);
    }

    static List<View> findAll(View v, String text) {
        List<View> out = new ArrayList<>();
        if (v instanceof TextView t && t.getText().toString().equals(text) && v.isShown()) out.add(v);
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) out.addAll(findAll(g.getChildAt(i), text));
        return out;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d) {
        return texts(d.getWindow().getDecorView());
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(StandIn.app());
    }

    /** A deposit the server has paid, made through the app's API client. */
    static void deposit(StandIn s, String amount) throws Exception {
        String msg = UrlFile.getInstance1().getMyApi1().addApiMoney(MOB, prefs().getString("usessid", ""), "t" + System.nanoTime(), amount, "a", "20")
                .execute().body().getMessage();
        s.server.settle(new JSONObject(msg).getJSONObject("data").getString("order_id"), true);
    }

    static String lastOrder(StandIn s) {
        List<JsonObject> orders = s.server.recorded("order");
        return orders.get(orders.size() - 1).get("id").getAsString();
    }

    /** A wallet push from the server, delivered as Firebase delivers it. */
    static void push(String... kv) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sg@fcm.googleapis.com").setData(data).build());
        settle();
    }

    /** What the phone's system offers: the app's own FileProvider and the system chooser. */
    static void phone() {
        ProviderInfo files = new ProviderInfo();
        files.authority = "com.zalvetec.sgonline.provider";
        files.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(files);
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(StandIn.app().getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter f = new IntentFilter(Intent.ACTION_CHOOSER);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(StandIn.app().getPackageManager()).addIntentFilterForActivity(chooser, f);
    }

    /** A payment app on the phone that opens links of this scheme. */
    static void installed(String pkg, String scheme) {
        ComponentName main = new ComponentName(pkg, pkg + ".Pay");
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addDataScheme(scheme);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(StandIn.app().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(StandIn.app().getPackageManager()).addIntentFilterForActivity(main, f);
    }

    /** The payment-method sheet for this amount. */
    static View sheet(DrawerActivity a, String amount) {
        ((TextView) a.findViewById(R.id.et_add_moneywallet)).setText(amount);
        a.findViewById(R.id.btn_proceed_pay).performClick();
        return dialogWith("Adding ₹" + amount + " to wallet").getWindow().getDecorView();
    }

    // ------------------------------------------------------------------ 1. add money

    @Test
    public void addMoneyThroughInstantUpi() throws Exception {
        signIn(standIn);
        DrawerActivity a = open("addpoints");
        a.findViewById(R.id.qa_500).performClick();
        settle();
        assertEquals("You pay ₹500, your wallet gets ₹500", text(a, R.id.tv_dep_preview));
        a.findViewById(R.id.btn_proceed_pay).performClick();
        tap(dialogWith("Adding ₹500 to wallet").getWindow().getDecorView(), "Instant UPI");
        Intent chooser = StandIn.nextStarted();
        Intent pay = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("upi://pay?pa=sgonline@upi&pn=SG%20Online&am=500.00&tr=" + lastOrder(standIn) + "&cu=INR", pay.getDataString());

        standIn.server.settle(lastOrder(standIn), true);    // the UPI app pays the order
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=1&Status=SUCCESS&txnRef=77"));
        assertTrue(text(dialogWith("Money added")).contains("₹500"));
        assertEquals(500, standIn.server.wallet(MOB), 0);
        settle();
        assertEquals("₹500.00", text(a, R.id.tv_balance_hero));
        assertEquals("500", prefs().getString("wallet", ""));
    }

    @Test
    public void addMoneyRefusesAnEmptyAmountAndOneBelowTheMinimum() throws Exception {
        signIn(standIn);
        DrawerActivity a = open("addpoints");
        TextView amount = a.findViewById(R.id.et_add_moneywallet);
        a.findViewById(R.id.btn_proceed_pay).performClick();
        assertEquals("Please enter amount", amount.getError().toString());
        tap(sheet(a, "50"), "Instant UPI");
        settle();
        assertEquals("Amount must be greater than 100", amount.getError().toString());
        assertTrue(standIn.server.recorded("order").isEmpty());
    }

    @Test
    public void addMoneyIsClosedOutsideDepositHours() throws Exception {
        signIn(standIn);
        standIn.server.set("addHours", "23:59-00:00");
        DrawerActivity a = open("addpoints");
        assertTrue(text(dialogWith("Closed now")).contains("Open from 11:59 PM to 12:00 AM"));
        assertEquals(View.GONE, a.findViewById(R.id.et_add_moneywallet).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_proceed_pay).getVisibility());
    }

    @Test
    public void gatewayUpiShowsThePaymentPageOrHandsItsQrToGooglePay() throws Exception {
        signIn(standIn);
        phone();
        installed("com.google.android.apps.nbu.paisa.user", "upi");
        DrawerActivity a = open("addpoints");
        tap(sheet(a, "300"), "Google Pay");
        Intent page = StandIn.nextStarted();
        String url = standIn.base + "pay/" + lastOrder(standIn);
        assertEquals(url, page.getStringExtra("resurl"));
        ResultShowActivity shown = StandIn.launch(page);
        assertEquals(url, shadowOf((WebView) shown.findViewById(R.id.webViewResult)).getLastLoadedUrl());
        assertEquals("gpay", standIn.server.recorded("order").get(0).get("gw").getAsString());

        standIn.server.set("gupi_sts", "3");   // the admin's gateway hands its QR to the app instead
        a = open("addpoints");
        tap(sheet(a, "300"), "Google Pay");
        settle();
        String html = new OkHttpClient().newCall(new Request.Builder().url(standIn.base + "pay/" + lastOrder(standIn)).build()).execute().body().string();
        Matcher qr = Pattern.compile("class=\"qr_code_img\" src=\"([^\"]+)\"").matcher(html);
        assertTrue(qr.find());
        // The page's script: Android.getImageUrl(document.querySelector('.qr_code_img').src)
        ((AddMoneyFragment) a.getSupportFragmentManager().findFragmentById(R.id.frame)).new WebAppInterface().getImageUrl(qr.group(1));
        Intent share = StandIn.nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.google.android.apps.nbu.paisa.user", share.getPackage());
        assertEquals("content://com.zalvetec.sgonline.provider/pictures/si.png", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(new File(StandIn.app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "si.png").length() > 0);
    }

    @Test
    public void phonePeGatewayAndCashLinkOpenTheirApps() throws Exception {
        signIn(standIn);
        installed("com.phonepe.app", "phonepe");
        DrawerActivity a = open("addpoints");
        tap(sheet(a, "300"), "PhonePe");
        Uri link = StandIn.nextStarted().getData();
        assertEquals("phonepe", link.getScheme());
        JSONObject data = new JSONObject(new String(Base64.getDecoder().decode(link.getQueryParameter("data")), StandardCharsets.UTF_8));
        assertEquals("sgonline@upi", data.getJSONObject("contact").getString("vpa"));
        assertEquals(30000, data.getJSONObject("p2pPaymentCheckoutParams").getDouble("initialAmount"), 0);
        assertEquals(lastOrder(standIn), data.getJSONObject("p2pPaymentCheckoutParams").getString("note"));

        tap(sheet(a, "250"), "Cash");
        Intent cash = StandIn.nextStarted();
        assertEquals(Intent.ACTION_VIEW, cash.getAction());
        assertEquals("https" + standIn.base.substring(4) + "pay/" + lastOrder(standIn), cash.getDataString());
    }

    @Test
    public void directUpiAppsAddMoneyOnSuccessAndReportAFailure() throws Exception {
        signIn(standIn);
        phone();
        installed("com.google.android.apps.nbu.paisa.user", "upi");
        DrawerActivity a = open("addpoints");
        tap(sheet(a, "300"), "Google Pay", 1);    // the second Google Pay row: the app itself
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent pay = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.apps.nbu.paisa.user", pay.getPackage());
        assertEquals("sgonline@upi", pay.getData().getQueryParameter("pa"));
        assertEquals("300", pay.getData().getQueryParameter("am"));
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", "Status=SUCCESS&ApprovalRefNo=AP9001"));
        dialogWith("Money added");
        assertEquals(300, standIn.server.wallet(MOB), 0);
        assertEquals("AP9001", standIn.server.recorded("order").get(0).get("txnid").getAsString());

        tap(sheet(a, "300"), "Google Pay", 1);
        chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", "Status=FAILURE&ApprovalRefNo="));
        assertTrue(text(dialogWith("Payment failed")).contains("No money was added"));
        assertEquals(300, standIn.server.wallet(MOB), 0);
    }

    @Test
    public void anUnconfirmedPaymentIsPolledUntilTheOrderIsPaid() throws Exception {
        signIn(standIn);
        DrawerActivity a = open("addpoints");
        tap(sheet(a, "400"), "Instant UPI");
        Intent chooser = StandIn.nextStarted();
        shadowOf(a).receiveResult(chooser, Activity.RESULT_CANCELED, null);    // the UPI app says nothing
        settle();
        assertEquals("Payment processing", text(a, R.id.pending_deposit_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pending_deposit).getVisibility());

        standIn.server.settle(lastOrder(standIn), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));    // the second check, 5 s on
        assertTrue(text(dialogWith("Money added")).contains("₹400"));
        settle();
        assertEquals(View.GONE, a.findViewById(R.id.pending_deposit).getVisibility());
    }

    @Test
    public void qrOnlyModeShowsTheQrToCopySaveAndShare() throws Exception {
        signIn(standIn);
        phone();
        standIn.server.set("qr_only", "1");
        DrawerActivity a = open("addpoints");
        assertFalse(a.findViewById(R.id.et_add_moneywallet).isShown());
        assertEquals("UPI ID: sgonline@upi", text(a, R.id.qr_only_vpa));
        a.findViewById(R.id.qr_only_copy).performClick();
        ClipboardManager clip = (ClipboardManager) StandIn.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("sgonline@upi", clip.getPrimaryClip().getItemAt(0).getText().toString());

        ByteArrayOutputStream gallery = new ByteArrayOutputStream();    // the phone's gallery takes the first image
        shadowOf(StandIn.app().getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        a.findViewById(R.id.qr_only_download).performClick();
        StandIn.waitFor(() -> "QR code saved to Pictures".equals(ShadowToast.getTextOfLatestToast()));
        ContentValues saved = shadowOf(StandIn.app().getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/SG Online", saved.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertTrue(saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("SG-Online-QR-"));
        assertTrue(gallery.size() > 0);

        a.findViewById(R.id.qr_only_share).performClick();
        Intent share = StandIn.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertEquals("UPI ID: sgonline@upi", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("content://com.zalvetec.sgonline.provider/pictures/sg-online-qr.png", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
