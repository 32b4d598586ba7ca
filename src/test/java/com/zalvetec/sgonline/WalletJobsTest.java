/*
 * Exercises the wallet screens of the drawer activity under Robolectric against the StandIn
 * server. It covers deposits through several payment routes, withdrawals, bank and UPI details
 * saved behind an OTP, and wallet pushes delivered through the Firebase messaging service. The
 * static helpers sign in, open a drawer screen by its extra, find and tap views by their visible
 * text, and wait for dialogs; StatementJobsTest reuses them. Most tests check the UI, the default
 * preferences and the server's recorded calls together, so all three are shown to agree. Each
 * action that sends a request is followed by settle or later, so its reply has been handled before
 * the next assertion.
 */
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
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
    /**
     * The account's mobile number. Server lookups here (wallet, OTP code, deposits) are keyed by
     * it, and the OTP dialog shows only its last four digits.
     */
    static final String MOB = "9876543210";
    @Rule public StandIn standIn = new StandIn();

    // ------------------------------------------------------------------ helpers (also used by StatementJobsTest)

    /** Signs in as a returning user who has read the notices. */
    static void signIn(StandIn s) throws Exception {
        // Storing notice id 2 as the last read one marks the notices as read, as the method's doc
        // says.
        s.signIn(MOB, "secret1");
        prefs().edit().putString("last_notice_id", "2").commit();
    }

    /** The drawer opened on one of its screens by the "open" extra, as the app's shortcuts do. */
    static DrawerActivity open(String screen) {
        // The open extra picks the first screen (addpoints, withdraw, bank, transaction or
        // passbook here); settle then lets the screen's first requests return.
        DrawerActivity a = StandIn.launch(new Intent(StandIn.app(), DrawerActivity.class).putExtra("open", screen));
        settle();
        return a;
    }

    /** Runs the looper while the app's calls come back (the clock stands still). */
    static void settle() {
        // A fixed 1.2 s wall-clock wait. waitFor keeps running the looper in the meantime, while
        // the looper's clock does not move.
        long end = System.currentTimeMillis() + 1200;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Lets time pass on the phone (timers, animations), then settles. */
    static void later(long ms) {
        // Advancing the looper clock fires delayed tasks, such as the amount debounce or the
        // deposit poll; settle then handles the replies they send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /**
     * Collects the visible text of a view tree depth-first, each text followed by " | ". A hidden
     * view drops its whole subtree. Example: a layout with texts A and B gives "A | B | ".
     */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView t) b.append(t.getText()).append(" | ");
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) b.append(texts(g.getChildAt(i)));
        return b.toString();
    }

    /** The showing dialog whose text holds this text (waits for it). */
    static Dialog dialogWith(String text) {
        // A one-element array, so the lambda can hand the match out.
        Dialog[] found = new Dialog[1];
        StandIn.waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Searches the shown dialogs newest first and stops at the first showing match, so
            // when several share the text the newest one wins.
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--)
                if (shown.get(i).isShowing() && texts(shown.get(i).getWindow().getDecorView()).contains(text)) found[0] = shown.get(i);
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the clickable view that shows this text (the nth such view). */
    static void tap(View root, String text, int nth) {
        // nth counts visible views whose whole text equals the given text, in tree order. From
        // that view it climbs to the nearest ancestor with a click listener, since rows often put
        // the listener on their container.
        View v = findAll(root, text).get(nth);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static void tap(View root, String text) {
        tap(root, text, 0);
    }

    static List<View> findAll(View v, String text) {
        List<View> out = new ArrayList<>();
        // An exact match that must also be shown, so hidden views and partial texts are not found.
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
        // Creates the order through the deposit API with a unique tag from nanoTime. It then reads
        // order_id from the JSON in the reply's message and marks that order paid on the server.
        String msg = UrlFile.getInstance1().getMyApi1().addApiMoney(MOB, prefs().getString("usessid", ""), "t" + System.nanoTime(), amount, "a", "20")
                .execute().body().getMessage();
        s.server.settle(new JSONObject(msg).getJSONObject("data").getString("order_id"), true);
    }

    static String lastOrder(StandIn s) {
        // The last order the server recorded; tests call it right after the app has created an
        // order.
        List<JsonObject> orders = s.server.recorded("order");
        return orders.get(orders.size() - 1).get("id").getAsString();
    }

    /** A wallet push from the server, delivered as Firebase delivers it. */
    static void push(String... kv) {
        Map<String, String> data = new HashMap<>();
        // Pairs the varargs as key and value: ("type", "wallet") gives type=wallet.
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        // Calls onMessageReceived directly on a service set up by Robolectric, the same entry
        // point Firebase messages reach.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sg@fcm.googleapis.com").setData(data).build());
        settle();
    }

    /** What the phone's system offers: the app's own FileProvider and the system chooser. */
    static void phone() {
        // Registers FileProvider under the app's authority so share intents can carry content
        // URIs. It also adds a chooser activity matching ACTION_CHOOSER, so chooser intents
        // resolve.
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

    /** MediaStore.Images.Media as on a phone (Robolectric's own answers every image with a blank one). */
    @Implements(MediaStore.Images.Media.class)
    public static class PhoneImages { }

    /** A payment app on the phone that opens links of this scheme. */
    static void installed(String pkg, String scheme) {
        // One VIEW filter for the scheme, so the app sees this package as installed and able to
        // open such links.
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
        // Proceeding with a typed amount opens the methods sheet, which is found by its heading
        // with the same amount.
        a.findViewById(R.id.btn_proceed_pay).performClick();
        return dialogWith("Adding ₹" + amount + " to wallet").getWindow().getDecorView();
    }

    // ------------------------------------------------------------------ 1. add money

    @Test
    public void addMoneyThroughInstantUpi() throws Exception {
        signIn(standIn);
        DrawerActivity a = open("addpoints");
        // The 500 quick-amount chip fills the field.
        a.findViewById(R.id.qa_500).performClick();
        later(500);    // the terms follow the amount after a pause in typing
        assertEquals("You pay ₹500, your wallet gets ₹500", text(a, R.id.tv_dep_preview));
        a.findViewById(R.id.btn_proceed_pay).performClick();
        tap(dialogWith("Adding ₹500 to wallet").getWindow().getDecorView(), "Instant UPI");
        // The UPI intent is wrapped in a chooser; the inner intent sits in EXTRA_INTENT.
        Intent chooser = StandIn.nextStarted();
        Intent pay = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The amount is written with two decimals, and the order id serves as the transaction
        // reference.
        assertEquals("upi://pay?pa=sgonline@upi&pn=SG%20Online&am=500.00&tr=" + lastOrder(standIn) + "&cu=INR", pay.getDataString());

        standIn.server.settle(lastOrder(standIn), true);    // the UPI app pays the order
        // The order is settled first, so when the UPI app's answer comes back the app's check
        // finds it paid.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=1&Status=SUCCESS&txnRef=77"));
        assertTrue(text(dialogWith("Money added")).contains("₹500"));
        // The server wallet is credited before the screen and the stored wallet catch up after a
        // refresh.
        assertEquals(500, standIn.server.wallet(MOB), 0);
        later(1000);
        assertEquals("₹500.00", text(a, R.id.tv_balance_hero));
        assertEquals("500", prefs().getString("wallet", ""));
    }

    @Test
    public void addMoneyRefusesAnEmptyAmountAndOneBelowTheMinimum() throws Exception {
        signIn(standIn);
        DrawerActivity a = open("addpoints");
        TextView amount = a.findViewById(R.id.et_add_moneywallet);
        a.findViewById(R.id.btn_proceed_pay).performClick();
        // An empty amount is refused on the proceed press, before any sheet opens.
        assertEquals("Please enter amount", amount.getError().toString());
        // 50 gets past the first check and opens the sheet. The minimum is checked once a method
        // is picked, and no order is created.
        tap(sheet(a, "50"), "Instant UPI");
        settle();
        assertEquals("Amount must be greater than 100", amount.getError().toString());
        assertTrue(standIn.server.recorded("order").isEmpty());
    }

    @Test
    public void addMoneyIsClosedOutsideDepositHours() throws Exception {
        signIn(standIn);
        // The hours 23:59-00:00 are shown in 12-hour form, and the screen is expected to be closed
        // now.
        standIn.server.set("addHours", "23:59-00:00");
        DrawerActivity a = open("addpoints");
        assertTrue(text(dialogWith("Closed now")).contains("Open from 11:59 PM to 12:00 AM"));
        assertEquals(View.GONE, a.findViewById(R.id.et_add_moneywallet).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_proceed_pay).getVisibility());
    }

    /** The QR image on the order's payment page, as the page's script hands it over: document.querySelector('.qr_code_img').src */
    String pageQr() throws Exception {
        // Fetches the payment page straight from the server with a plain OkHttp client, outside
        // the app.
        String html = new OkHttpClient().newCall(new Request.Builder().url(standIn.base + "pay/" + lastOrder(standIn)).build()).execute().body().string();
        // Takes the src of the element with class qr_code_img; the pattern relies on class coming
        // before src in the served HTML.
        Matcher qr = Pattern.compile("class=\"qr_code_img\" src=\"([^\"]+)\"").matcher(html);
        assertTrue(qr.find());
        return qr.group(1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = PhoneImages.class)
    public void gatewayUpiShowsThePaymentPageOrHandsItsQrToGooglePayOrPaytm() throws Exception {
        signIn(standIn);
        // Both payment apps are installed so their rows show and their intents resolve.
        phone();
        installed("com.google.android.apps.nbu.paisa.user", "upi");
        installed("net.one97.paytm", "paytmmp");
        DrawerActivity a = open("addpoints");
        // The first row with this label is the gateway. It sends the app to ResultShowActivity
        // with the order's page URL in resurl, and the order is recorded under that gateway.
        tap(sheet(a, "300"), "Google Pay");
        Intent page = StandIn.nextStarted();
        String url = standIn.base + "pay/" + lastOrder(standIn);
        assertEquals(url, page.getStringExtra("resurl"));
        // Launching the page intent shows the WebView loading that URL.
        ResultShowActivity shown = StandIn.launch(page);
        assertEquals(url, shadowOf((WebView) shown.findViewById(R.id.webViewResult)).getLastLoadedUrl());
        assertEquals("gpay", standIn.server.recorded("order").get(0).get("gw").getAsString());

        standIn.server.set("gupi_sts", "3");   // the admin's gateways hand their QR to the app instead
        standIn.server.set("pupi_sts", "3");
        // Reopening the screen reloads the changed gateway settings.
        a = open("addpoints");
        AddMoneyFragment f = (AddMoneyFragment) a.getSupportFragmentManager().findFragmentById(R.id.frame);
        tap(sheet(a, "300"), "Google Pay");
        settle();
        // Calls the fragment's page interface as the page script would, with the QR src. The app
        // saves it as si.png in its pictures dir and shares it to the payment app's package
        // through the FileProvider.
        f.new WebAppInterface().getImageUrl(pageQr());
        Intent share = StandIn.nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.google.android.apps.nbu.paisa.user", share.getPackage());
        assertEquals("content://com.zalvetec.sgonline.provider/pictures/si.png", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        File si = new File(StandIn.app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "si.png");
        // Makes the shared content URI readable through the resolver, backed by the saved si.png,
        // before the second gateway route runs.
        shadowOf(StandIn.app().getContentResolver()).registerInputStreamSupplier(Uri.parse("content://com.zalvetec.sgonline.provider/pictures/si.png"),
                () -> { try { return new FileInputStream(si); } catch (IOException e) { throw new UncheckedIOException(e); } });
        tap(sheet(a, "300"), "Paytm");
        settle();
        // The second interface serves the other gateway. Its result is a chooser whose inner
        // intent targets that package with a cash_wallet link holding the same payee, amount and
        // order.
        f.new WebAppInterfacep().getImageUrl(pageQr());
        Intent paytm = StandIn.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("net.one97.paytm", paytm.getPackage());
        assertEquals("paytmmp://cash_wallet?pa=sgonline@upi&pn=SG%20Online&am=300.00&tr=" + lastOrder(standIn) + "&cu=INR&featuretype=money_transfer",
                paytm.getDataString());
    }

    @Test
    public void phonePeGatewayAndCashLinkOpenTheirAppsAndMethodsTurnedOffLeaveTheSheet() throws Exception {
        signIn(standIn);
        installed("com.phonepe.app", "phonepe");
        DrawerActivity a = open("addpoints");
        tap(sheet(a, "300"), "PhonePe");
        Uri link = StandIn.nextStarted().getData();
        assertEquals("phonepe", link.getScheme());
        // The link's data parameter is Base64-encoded JSON. It holds the payee VPA, the amount in
        // hundredths (₹300 gives 30000) and the order id as the note.
        JSONObject data = new JSONObject(new String(Base64.getDecoder().decode(link.getQueryParameter("data")), StandardCharsets.UTF_8));
        assertEquals("sgonline@upi", data.getJSONObject("contact").getString("vpa"));
        assertEquals(30000, data.getJSONObject("p2pPaymentCheckoutParams").getDouble("initialAmount"), 0);
        assertEquals(lastOrder(standIn), data.getJSONObject("p2pPaymentCheckoutParams").getString("note"));

        tap(sheet(a, "250"), "Cash");
        Intent cash = StandIn.nextStarted();
        assertEquals(Intent.ACTION_VIEW, cash.getAction());
        assertEquals("https" + standIn.base.substring(4) + "pay/" + lastOrder(standIn), cash.getDataString());

        standIn.server.set("api_sts", "2");    // the admin turns instant UPI and cash off
        standIn.server.set("cashf_sts", "2");
        // A freshly opened screen reads the turned-off settings before the sheet is built.
        View methods = sheet(open("addpoints"), "250");
        assertTrue(findAll(methods, "Instant UPI").isEmpty() && findAll(methods, "Cash").isEmpty());
        // Both rows with the remaining label stay: the gateway row and the direct app row.
        assertEquals(2, findAll(methods, "Google Pay").size());
    }

    @Test
    public void directUpiAppsAddMoneyOnSuccessAndReportAFailure() throws Exception {
        signIn(standIn);
        phone();
        installed("com.google.android.apps.nbu.paisa.user", "upi");
        DrawerActivity a = open("addpoints");
        tap(sheet(a, "300"), "Google Pay", 1);    // the second Google Pay row: the app itself
        // The direct route starts for a result, so it is read from the for-result queue rather
        // than from nextStarted.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent pay = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.apps.nbu.paisa.user", pay.getPackage());
        assertEquals("sgonline@upi", pay.getData().getQueryParameter("pa"));
        assertEquals("300", pay.getData().getQueryParameter("am"));
        // SUCCESS with an ApprovalRefNo credits the wallet and stores the reference as the order's
        // txnid.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", "Status=SUCCESS&ApprovalRefNo=AP9001"));
        dialogWith("Money added");
        assertEquals(300, standIn.server.wallet(MOB), 0);
        assertEquals("AP9001", standIn.server.recorded("order").get(0).get("txnid").getAsString());

        tap(sheet(a, "300"), "Google Pay", 1);
        chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // FAILURE with an empty reference shows the failure dialog and leaves the wallet at 300.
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
        // A cancelled result with no data is not treated as a failure. The deposit stays pending
        // and the app keeps checking the order.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_CANCELED, null);    // the UPI app says nothing
        settle();
        assertEquals("Payment processing", text(a, R.id.pending_deposit_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pending_deposit).getVisibility());

        standIn.server.settle(lastOrder(standIn), true);
        later(5000);    // the second check, 5 s on
        assertTrue(text(dialogWith("Money added")).contains("₹400"));
        later(500);
        // The pending card is hidden after the success dialog.
        assertEquals(View.GONE, a.findViewById(R.id.pending_deposit).getVisibility());
    }

    @Test
    public void qrOnlyModeShowsTheQrToCopySaveAndShare() throws Exception {
        signIn(standIn);
        phone();
        // qr_only 1 hides the amount entry and shows the fixed UPI ID, with copy, save and share
        // buttons.
        standIn.server.set("qr_only", "1");
        DrawerActivity a = open("addpoints");
        assertFalse(a.findViewById(R.id.et_add_moneywallet).isShown());
        assertEquals("UPI ID: sgonline@upi", text(a, R.id.qr_only_vpa));
        a.findViewById(R.id.qr_only_copy).performClick();
        ClipboardManager clip = (ClipboardManager) StandIn.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("sgonline@upi", clip.getPrimaryClip().getItemAt(0).getText().toString());

        ByteArrayOutputStream gallery = new ByteArrayOutputStream();    // the phone's gallery takes the first image
        // The first image inserted gets id 1, so this stream captures the bytes the app writes to
        // the gallery.
        shadowOf(StandIn.app().getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        a.findViewById(R.id.qr_only_download).performClick();
        StandIn.waitFor(() -> "QR code saved to Pictures".equals(ShadowToast.getTextOfLatestToast()));
        ContentValues saved = shadowOf(StandIn.app().getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The image is saved under the relative path Pictures/SG Online, with a display name
        // starting SG-Online-QR-.
        assertEquals("Pictures/SG Online", saved.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertTrue(saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("SG-Online-QR-"));
        assertTrue(gallery.size() > 0);

        a.findViewById(R.id.qr_only_share).performClick();
        Intent share = StandIn.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertEquals("UPI ID: sgonline@upi", share.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing goes through a chooser: the PNG as a FileProvider URI and the UPI ID as text.
        assertEquals("content://com.zalvetec.sgonline.provider/pictures/sg-online-qr.png", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
    // ------------------------------------------------------------------ 2. withdraw

    /** Bank details as a save on the Bank screen stores them. */
    static void savedBank() {
        // The keys the withdraw screen reads to build its request; gpay holds the UPI number.
        prefs().edit().putString("ahn", "ASHA RAO").putString("accno", "001234567890").putString("ifsc", "SBIN0001234")
                .putString("bank", "State Bank of India").putString("gpay", "9123456780").commit();
    }

    /** The withdraw screen with its notice read. */
    static DrawerActivity withdrawScreen() {
        DrawerActivity a = open("withdraw");
        // The withdraw screen opens behind this notice dialog, and accepting it is part of
        // reaching the form.
        dialogWith("Before you withdraw").findViewById(R.id.wn_accept).performClick();
        return a;
    }

    static void request(DrawerActivity a, String amount) {
        ((TextView) a.findViewById(R.id.et_add_moneywallet)).setText(amount);
        a.findViewById(R.id.btn_withdrawMoney).performClick();
        // settle lets any check or request return before the caller asserts.
        settle();
    }

    @Test
    public void withdrawSendsTheRequestAndShowsItPending() throws Exception {
        signIn(standIn);
        deposit(standIn, "1000");
        savedBank();
        DrawerActivity a = withdrawScreen();
        // The default hours span the whole day, shown in 12-hour form.
        assertEquals("Open from 12:00 AM to 11:59 PM", text(a, R.id.tvNoteWith));
        assertEquals("GPay · 9123456780", text(a, R.id.tv_wd_upi));
        request(a, "600");
        Dialog confirm = dialogWith("Confirm Withdrawal");
        assertEquals("₹1000", ((TextView) confirm.findViewById(R.id.tv_pop_balance)).getText().toString());
        // The remaining balance is wallet minus request, 1000 − 600 = 400.00, with two decimals;
        // the balance line has none.
        assertEquals("₹400.00", ((TextView) confirm.findViewById(R.id.tv_pop_remain)).getText().toString());
        // The account shows only its last four digits.
        assertEquals("To: A/c ••7890 · State Bank of India", ((TextView) confirm.findViewById(R.id.tv_pop_to)).getText().toString());
        // card_otime confirms the withdrawal.
        confirm.findViewById(R.id.card_otime).performClick();

        Dialog placed = dialogWith("Request placed");
        assertTrue(text(placed).contains("₹600"));
        JsonObject w = standIn.server.recorded("withdraw").get(0);
        // The request carries the stored bank fields, the UPI value as gp: plus the number, and
        // the amount as a double.
        assertEquals("ASHA RAO 001234567890 SBIN0001234 gp:9123456780 600.0", w.get("name").getAsString() + " " + w.get("accno").getAsString()
                + " " + w.get("ifsc").getAsString() + " " + w.get("upi").getAsString() + " " + w.get("amount").getAsDouble());
        // The server takes the money when the request is made: 1000 − 600 = 400.
        assertEquals(400, standIn.server.wallet(MOB), 0);
        standIn.server.settle(w.get("id").getAsString(), true);    // paid first: a pending row pulses without end, which a test looper cannot idle past
        tap(placed.getWindow().getDecorView(), "View requests");
        settle();
        assertTrue(texts(a.findViewById(R.id.frame)).contains("Withdrawal to gp:9123456780"));
        assertTrue(texts(a.findViewById(R.id.frame)).contains("Paid"));
    }

    @Test
    public void withdrawRefusesMissingBankDetailsSmallAmountsAndMoreThanTheBalance() throws Exception {
        signIn(standIn);
        deposit(standIn, "1000");
        DrawerActivity a = withdrawScreen();
        request(a, "600");
        // With no bank details stored, the request stops at a toast before any amount check.
        assertEquals("Enter Bank details", ShadowToast.getTextOfLatestToast());

        savedBank();
        // Reopened so the screen reads the details stored just now.
        a = withdrawScreen();
        TextView amount = a.findViewById(R.id.et_add_moneywallet);
        request(a, "");
        assertEquals("Enter amount", amount.getError().toString());
        request(a, "100");
        // 100 is refused below the 500 shown in the error.
        assertEquals("Enter amount greater than 500", amount.getError().toString());
        request(a, "5000");
        dialogWith("Confirm Withdrawal").findViewById(R.id.card_otime).performClick();
        // 5000 gets through to the confirm dialog but is refused after confirming, and no
        // withdrawal is recorded.
        assertTrue(text(dialogWith("Request refused")).contains("Wallet ₹1000 is less than ₹5000"));
        assertTrue(standIn.server.recorded("withdraw").isEmpty());
    }

    @Test
    public void withdrawIsClosedOutsideItsHours() throws Exception {
        signIn(standIn);
        savedBank();
        standIn.server.set("wHours", "23:59-00:00");
        DrawerActivity a = open("withdraw");
        assertTrue(text(dialogWith("Withdrawals closed")).contains("Closed now. Open from 11:59 PM to 12:00 AM"));
        assertEquals(View.GONE, a.findViewById(R.id.btn_withdrawMoney).getVisibility());
        // When closed, the notice dialog is never shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing() && text(d).contains("Before you withdraw"));
    }

    // ------------------------------------------------------------------ 3. bank and UPI details

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Bank screen in edit mode with the account typed and its IFSC looked up. */
    static DrawerActivity editBank(String ifsc) {
        DrawerActivity a = open("bank");
        // The same button enters edit mode first and saves afterwards.
        a.findViewById(R.id.button_save_ac).performClick();    // Edit
        type(a, R.id.editText_ahna, "Asha Rao");
        type(a, R.id.editText_account_no, "001234567890");
        type(a, R.id.editText_ifsc, ifsc);
        // Verify looks up the IFSC and fills in the bank name on the screen.
        a.findViewById(R.id.btn_verify_ifsc).performClick();
        settle();
        return a;
    }

    /** Types the code into the OTP boxes; the last box presses Verify. */
    static void otp(Dialog d, String code) {
        // Filling the fourth box triggers verification, so the code must be four characters.
        int[] boxes = {R.id.et_otp_1, R.id.et_otp_2, R.id.et_otp_3, R.id.et_otp_4};
        for (int i = 0; i < 4; i++) ((TextView) d.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        settle();
    }

    @Test
    public void bankDetailsAreVerifiedWithTheIfscLookupAndSavedWithAnOtp() throws Exception {
        signIn(standIn);
        DrawerActivity a = editBank("SBIN0001234");
        assertEquals("State Bank of India", text(a, R.id.ifscBank));    // from the IFSC lookup
        a.findViewById(R.id.m_gpay).performClick();
        type(a, R.id.editText_gpay, "9123456780");
        a.findViewById(R.id.button_save_ac).performClick();
        // The dialog masks all but the last four digits of the mobile; the code comes from the
        // server for that number.
        otp(dialogWith("Code sent to ••••••3210"), standIn.server.code(MOB));
        dialogWith("Your bank details have been saved.");

        // The name is stored in capitals, and bhim stays empty because only the GPay method was
        // picked.
        assertEquals("ASHA RAO|001234567890|SBIN0001234|State Bank of India|9123456780|", String.join("|", prefs().getString("ahn", ""),
                prefs().getString("accno", ""), prefs().getString("ifsc", ""), prefs().getString("bank", ""), prefs().getString("gpay", ""),
                prefs().getString("bhim", "")));
        JsonObject saved = standIn.server.recorded("bank").get(0);
        assertEquals("ASHA RAO 9123456780", saved.get("name").getAsString() + " " + saved.get("upi").getAsString());
        a = open("bank");
        assertEquals("State Bank of India", text(a, R.id.hero_bank));
        assertEquals("A/c •••• 7890", text(a, R.id.hero_acc));
        assertEquals("GPay", text(a, R.id.hero_upi_text));
        // One history entry after the first save.
        assertEquals("· 1", text(a, R.id.tv_bh_count));    // the history
    }

    @Test
    public void bankRefusesABadIfscAnUnknownBankABadNumberAndAWrongOtp() throws Exception {
        signIn(standIn);
        DrawerActivity a = editBank("SBIN123");
        // A malformed code is refused on the field before any lookup.
        assertEquals("Enter a valid IFSC code", ((TextView) a.findViewById(R.id.editText_ifsc)).getError().toString());
        type(a, R.id.editText_ifsc, "ABCD0123456");
        a.findViewById(R.id.btn_verify_ifsc).performClick();
        StandIn.waitFor(() -> text(a, R.id.ifscBank).equals("Invalid IFSC CODE"));
        // A well-formed code unknown to the lookup shows the invalid marker and leaves save
        // disabled.
        assertFalse(a.findViewById(R.id.button_save_ac).isEnabled());

        type(a, R.id.editText_ifsc, "HDFC0000123");
        a.findViewById(R.id.btn_verify_ifsc).performClick();
        StandIn.waitFor(() -> text(a, R.id.ifscBank).equals("HDFC Bank"));
        a.findViewById(R.id.button_save_ac).performClick();
        // Saving with no UPI method picked asks for one.
        dialogWith("Pick a UPI method");
        a.findViewById(R.id.m_ppay).performClick();
        type(a, R.id.editText_ppay, "12345");
        a.findViewById(R.id.button_save_ac).performClick();
        // The UPI number must be a 10-digit mobile number, so 12345 is refused on the field.
        assertEquals("Enter a valid 10-digit mobile number", ((TextView) a.findViewById(R.id.editText_ppay)).getError().toString());
        type(a, R.id.editText_ppay, "9123456780");
        a.findViewById(R.id.button_save_ac).performClick();
        // 0000 is not the server's code, so nothing is stored, locally or on the server.
        otp(dialogWith("Code sent to"), "0000");
        assertTrue(text(dialogWith("Details not saved")).contains("The key or OTP is wrong"));
        assertEquals("", prefs().getString("accno", ""));
        assertTrue(standIn.server.recorded("bank").isEmpty());
    }

    // ------------------------------------------------------------------ 8. live wallet events

    @Test
    public void aWalletPushUpdatesTheStoredBalanceTheDrawerAndAddMoney() throws Exception {
        signIn(standIn);
        DrawerActivity a = open("addpoints");
        deposit(standIn, "700");
        // The push data has the shape of a server wallet event: type, event, status, txn, amt and
        // bal.
        push("type", "wallet", "event", "deposit", "status", "added", "txn", lastOrder(standIn), "amt", "700", "bal", "700");
        later(1000);
        assertEquals("700", prefs().getString("wallet", ""));
        assertEquals("₹700.00", text(a, R.id.all_wallet));
        // bal updates the stored wallet, the drawer header and the add-money hero together.
        assertEquals("₹700.00", text(a, R.id.tv_balance_hero));
    }

    @Test
    public void aPushForThePendingDepositCompletesItAndAMalformedBalanceIsNotStored() throws Exception {
        signIn(standIn);
        DrawerActivity a = open("addpoints");
        tap(sheet(a, "400"), "Instant UPI");
        shadowOf(a).receiveResult(StandIn.nextStarted(), Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("Payment processing", text(a, R.id.pending_deposit_title));
        standIn.server.settle(lastOrder(standIn), true);
        // A push naming the pending order completes it, and the success dialog shows the push's
        // balance.
        push("type", "wallet", "event", "deposit", "status", "added", "txn", lastOrder(standIn), "amt", "400", "bal", "400");
        assertTrue(text(dialogWith("Money added")).contains("₹400.00"));    // the new balance from the push

        // 4OO uses the letter O, so it is not a number and the stored balance stays 400.
        push("type", "wallet", "event", "wallet_sync", "bal", "4OO");
        assertEquals("400", prefs().getString("wallet", ""));
    }

    @Test
    public void aWalletPushReloadsTheOpenTransactionsAndPassbook() throws Exception {
        signIn(standIn);
        DrawerActivity a = open("transaction");
        assertEquals("0 transactions", text(a, R.id.filter_count_txn));
        deposit(standIn, "700");
        // A push without txn still reloads the open transactions list.
        push("type", "wallet", "event", "deposit", "status", "added", "bal", "700");
        assertEquals("2 transactions", text(a, R.id.filter_count_txn));    // the order and its payment

        open("passbook");
        // The drawer entry starts PassbookActivity, which is launched here from the recorded
        // intent.
        PassbookActivity p = StandIn.launch(StandIn.nextStarted());
        settle();
        assertEquals("2 entries", text(p, R.id.tv_status));
        deposit(standIn, "300");
        push("type", "wallet", "event", "deposit", "status", "added", "bal", "1000");
        // Each deposit adds two entries, the order and its payment, so the count goes from 2 to 4.
        assertEquals("4 entries", text(p, R.id.tv_status));
    }
}
