/*
 * Lets a signed-in user top up a wallet: it reads session values from default shared preferences,
 * asks the server whether deposits are open and which payment routes and minimum amounts apply,
 * and shows only the routes that are enabled. Each route checks the typed amount against its
 * limit, then either launches a UPI app, opens a gateway page, pulls a QR image out of a page in
 * an off-screen WebView, or opens a cash link. UPI app results return through onActivityResult and
 * are confirmed with the server. When a gateway order's outcome is unclear, its id goes to a
 * poller that re-checks on a timed schedule and on WalletBus pushes, with a pending strip shown
 * until the order is confirmed, failed or parked. A debounced request keeps a deposit-terms card
 * in step with the amount, and a QR-only mode replaces the form with a QR card that can be copied,
 * saved or shared.
 */
package com.zalvetec.sgonline.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalvetec.sgonline.ApiError;
import com.zalvetec.sgonline.LoadingDialog;
import com.zalvetec.sgonline.R;
import com.zalvetec.sgonline.ResultDialog;
import com.zalvetec.sgonline.ResultShowActivity;
import com.zalvetec.sgonline.WalletBus;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.AddMoney;
import com.zalvetec.sgonline.api.response.DepositTerms;
import com.zalvetec.sgonline.api.response.GetUPI;
import com.zalvetec.sgonline.api.response.UserLogin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Call;

/**
 * The fields form one shared state for the whole flow. Click handlers set amount, flag and
 * order_id, and the later result and confirm callbacks read those same fields back. Starting a
 * second deposit therefore replaces the values the first one would have used.
 */
public class AddMoneyFragment extends Fragment {

    /**
     * checkMoneyTime and getUpi set the visibility of these route buttons. showPaymentSheet lists
     * only the buttons still VISIBLE, so their visibility is also the record of which routes are
     * enabled.
     */
    Button buttonProceed, buttonApi, buttonQr, buttonPug, buttonPpug, buttonCash,buttonGpay, buttonPpay, buttonPtm;
    ProgressDialog progress;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    /**
     * These are the payee UPI ids for the direct app routes. Each stays empty when the server
     * sends none, and in that case getUpi hides that route's button.
     */
    String phonepe = "", paytm = "", gpay = "",api = "";
    /**
     * Minimum amounts are kept as strings and compared through safeInt. An empty or non-numeric
     * limit reads as 0, so any non-empty amount passes it.
     */
    String phonepe_limit = "", paytm_limit = "", gpay_limit = "",api_limit = "";
    /**
     * flag is sent with each add call and also chooses the confirm path after a UPI reply: "20"
     * confirms by order_id, and any other value confirms by the approval reference. ttype is set
     * in onCreateView before any call reads it. qr_type holds the gateway status "1" or "3", which
     * picks how the payment_url is opened.
     */
    String umob,usessid,vpa,amount,flag,ttype,order_id="",gupi_limit="",qr_type="";
    /**
     * This is the same pair for the second gateway route. pqr_type chooses between opening the url
     * in ResultShowActivity and scraping its QR image.
     */
    String pupi_limit="",pqr_type="";
    String cashf_limit="";
    String ppupi_limit="";
    EditText editTextAmount;
    TextView textViewNote;
    View view;

    // --- Deposit terms, refreshed as the amount is typed ---
    private View cardTerms;
    private TextView tvDepPreview, tvDepNote, tvDepOffersTitle;
    private LinearLayout llDepOffers;
    /**
     * The handler is bound to the main looper, so the debounced terms task runs on the thread that
     * owns these views.
     */
    private final android.os.Handler termsHandler =
            new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * A single Runnable instance is kept so that removeCallbacks can cancel the previous post
     * before each new one.
     */
    private final Runnable termsTask = this::loadDepositTerms;

    // --- Pending-deposit tracking: remember the order id of an add in flight,
    // poll until it is confirmed (checks run right now, then after 5 seconds,
    // then every 20 seconds), and surface progress so it can't be confused
    // with an error. ---
    private String pendingOid = null;
    /**
     * Holds the amount typed when the watched order was first seen. It is kept across retries, so
     * the receipt shows it even if the box changes in the meantime.
     */
    private String pendingAmount = "";
    /**
     * Index of the next check for pendingOid. 0 means check at once, 1 waits POLL_FIRST_MS, 2 up
     * to POLL_MAX-1 wait POLL_SLOW_MS, and POLL_MAX or more parks the order with no timer.
     */
    private int pollAttempt = 0;
    /**
     * Stops checkOrderNow from sending a second request for the order while one is still out. Both
     * callbacks clear it.
     */
    private boolean pollInFlight = false;
    // QR-only mode: when getUpi() asks for it, the screen swaps to show
    // just the QR + UPI id.
    private boolean qrOnly = false;
    /**
     * Holds the data URL the page script hands back through the JavaScript bridge. The worker
     * thread that saves the image reads it back from here.
     */
    private String imageUrl;
    WebView pweb;
    private View pendingStrip, pendingSpinner;
    private TextView pendingTitle, pendingBody;
    /**
     * Starting at attempt 0, this allows 16 checks: one at once, one after 5 s, then fourteen more
     * 20 s apart. The last check falls about 285 s after the start, and then the order is parked.
     */
    private static final int POLL_MAX = 16;                 // then park it
    private static final long POLL_FIRST_MS = 5000L;        // second check soon after
    private static final long POLL_SLOW_MS = 20000L;        // then every 20 seconds
    /**
     * Every poll delay is posted on this handler, so removeCallbacksAndMessages(null) cancels the
     * whole schedule in one call.
     */
    private final Handler pollHandler =
            new Handler(Looper.getMainLooper());

    // Hero balance card
    private TextView tvBalanceHero;

    // Live push from WalletBus; any event other than a sync re-polls the
    // watched order immediately.
    private final WalletBus.Listener walletListener = this::onWalletEvent;
    /**
     * Request code shared by every chooser launched for a UPI result. onActivityResult handles
     * only this code.
     */
    final int UPI_PAYMENT = 123;
    /**
     * Set only in the QR-scraping branches before the WebView loads. The worker-thread save and
     * the toast helpers read this field, so they depend on one of those branches having run first.
     */
    Context context;

    public AddMoneyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the form, wires the listeners and shows the cached balance at once. It then starts
     * the deposit-open check and the first terms request. Both answer asynchronously and change
     * visibility later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_money, container, false);
        buttonGpay = view.findViewById(R.id.btn_addMoneygp);
        buttonPpay = view.findViewById(R.id.btn_addMoneypp);
        buttonPtm = view.findViewById(R.id.btn_addMoneyptm);
        buttonApi = view.findViewById(R.id.btn_addMoneyapi);
        buttonQr = view.findViewById(R.id.btn_addMoneyug);
        buttonPug = view.findViewById(R.id.btn_addMoneypug);
        buttonCash = view.findViewById(R.id.btn_addMoneycapi);
        buttonPpug = view.findViewById(R.id.btn_addMoneyppug);
        buttonProceed = view.findViewById(R.id.btn_proceed_pay);
        textViewNote = view.findViewById(R.id.tvNodeAddMoney);
        editTextAmount = view.findViewById(R.id.et_add_moneywallet);

        // Quick-amount chips fill the Amount box.
        int[] qaIds = {R.id.qa_100, R.id.qa_200, R.id.qa_500,
                R.id.qa_1000, R.id.qa_2000};
        String[] qaVals = {"100", "200", "500", "1000", "2000"};
        for (int i = 0; i < qaIds.length; i++) {
            final String v = qaVals[i];
            View qaBtn = view.findViewById(qaIds[i]);
            // A chip missing from the layout is skipped instead of causing a crash.
            if (qaBtn != null) qaBtn.setOnClickListener(x -> fillQuickAmount(v, x));
        }

        // Deposit terms panel (preview / MDR note / live offers).
        cardTerms = view.findViewById(R.id.card_deposit_terms);
        tvDepPreview = view.findViewById(R.id.tv_dep_preview);
        tvDepNote = view.findViewById(R.id.tv_dep_note);
        tvDepOffersTitle = view.findViewById(R.id.tv_dep_offers_title);
        llDepOffers = view.findViewById(R.id.ll_dep_offers);

        // Debounced amount-driven terms refresh as the player types.
        editTextAmount.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                // Each edit cancels the pending refresh and posts it again 450 ms later. Typing
                // "1000" quickly therefore sends one request after the last key instead of four.
                termsHandler.removeCallbacks(termsTask);
                termsHandler.postDelayed(termsTask, 450);
            }
        });
        ttype="a";

        // One dialog instance is shown and dismissed by every request in this screen.
        // checkMoneyTime shows it right away, and getUpi or an error path closes it.
        progress = new LoadingDialog(getContext());
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false);

        // umob and usessid are the session values sent with every server call. loadDepositTerms
        // and refreshBalance do nothing while either one is empty.
        settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = settings.edit();
        umob=settings.getString("umob","");
        usessid=settings.getString("usessid","");
        vpa=settings.getString("upi","");

        // Balance hero card
        tvBalanceHero    = view.findViewById(R.id.tv_balance_hero);
        // The pending-deposit views are null-checked wherever they are used, so a layout without
        // them only loses the strip.
        pendingStrip     = view.findViewById(R.id.pending_deposit);
        pendingSpinner   = view.findViewById(R.id.pending_deposit_spinner);
        pendingTitle     = view.findViewById(R.id.pending_deposit_title);
        pendingBody      = view.findViewById(R.id.pending_deposit_body);
        // The last saved balance is shown before any network reply, in the en-IN format with
        // exactly two decimals. A stored "123456.5" shows as "₹1,23,456.50". Text that does not
        // parse is shown as stored after the rupee sign.
        if (tvBalanceHero != null) {
            String cached = settings.getString("wallet", "0");
            try {
                double bal = Double.parseDouble(cached);
                java.text.NumberFormat nf = java.text.NumberFormat.getInstance(
                        new java.util.Locale("en", "IN"));
                nf.setMinimumFractionDigits(2);
                nf.setMaximumFractionDigits(2);
                tvBalanceHero.setText("₹" + nf.format(bal));
            } catch (Exception ignored) {
                tvBalanceHero.setText("₹" + cached);
            }
        }

        // checkMoneyTime() goes on to getUpi() once deposits are open.
        checkMoneyTime();
        // The terms card is requested alongside the deposit-open check. With an empty box the
        // request sends the amount "0".
        loadDepositTerms();

        // Route buttons are wired even while hidden, because the payment sheet reaches them
        // through performClick.
        buttonGpay.setOnClickListener(this::payGpayClick);
        buttonPpay.setOnClickListener(this::payPhonePeClick);
        buttonPtm.setOnClickListener(this::paytmPayClick);
        buttonApi.setOnClickListener(this::addApiMoneyClick);
        buttonQr.setOnClickListener(this::addGpayIntentClick);
        buttonPug.setOnClickListener(this::addPaytmIntentClick);
        buttonCash.setOnClickListener(this::addCashClick);
        buttonPpug.setOnClickListener(this::addPhonePeIntentClick);
        buttonProceed.setOnClickListener(this::showPaymentSheetClick);
        return view;
    }

    /**
     * The activity must be non-null, since its input service and current focus are read directly.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        // Without a focused view, a new view still supplies a window token.
        if (focused == null) focused = new View(activity);
        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }

    /**
     * Direct app route: it checks the amount, then opens a upi link to the gpay id. An amount
     * equal to the limit passes. A non-integer such as "150.50" reads as 0 through safeInt and
     * fails any positive limit, and the other routes behave the same way.
     */
    void payGpayClick(View v) {
        flag="6";
        amount = editTextAmount.getText().toString();
        hideKeyboard(getActivity());
        if(editTextAmount.getText().toString().equals("")){
            editTextAmount.requestFocus();
            editTextAmount.setError("Please enter amount");
            Toast.makeText(getContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
        }else if(safeInt(amount)<safeInt(gpay_limit)){
            editTextAmount.requestFocus();
            editTextAmount.setError("Amount must be greater than "+gpay_limit);
            Toast.makeText(getContext(), "Amount must be greater than "+gpay_limit, Toast.LENGTH_SHORT).show();
        }else{
            // The loading dialog stays up while the payment app is open. The result path closes
            // it, in addMoney or in the failure and unconfirmed branches.
            progress.show();
            // Mode "gp" prefixes the generated reference and also selects the package the link is
            // pinned to.
            payUsingUpi(gpay,"pp",amount,"gp");
        }
    }

    /**
     * Same checks as payGpayClick, against phonepe_limit. Mode "pp" pins the link to that app's
     * package.
     */
    void payPhonePeClick(View v) {
        flag="5";
        amount = editTextAmount.getText().toString();

        hideKeyboard(getActivity());

        if(editTextAmount.getText().toString().equals("")){
            editTextAmount.requestFocus();
            editTextAmount.setError("Please enter amount");
            Toast.makeText(getContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
        }else if(safeInt(amount)<safeInt(phonepe_limit)){
            editTextAmount.requestFocus();
            editTextAmount.setError("Amount must be greater than "+phonepe_limit);
            Toast.makeText(getContext(), "Amount must be greater than "+phonepe_limit, Toast.LENGTH_SHORT).show();
        }else{
            progress.show();
            payUsingUpi(phonepe,"pp",amount,"pp");
        }
    }

    /**
     * Same checks as payGpayClick, against paytm_limit. Mode "ptm" pins the link to that app's
     * package.
     */
    void paytmPayClick(View v) {
        hideKeyboard(getActivity());
        flag="7";
        amount = editTextAmount.getText().toString();

        if(editTextAmount.getText().toString().equals("")){
            editTextAmount.requestFocus();
            editTextAmount.setError("Please enter amount");
            Toast.makeText(getContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
        }else if(safeInt(amount)<safeInt(paytm_limit)){
            editTextAmount.requestFocus();
            editTextAmount.setError("Amount must be greater than "+paytm_limit);
            Toast.makeText(getContext(), "Amount must be greater than "+paytm_limit, Toast.LENGTH_SHORT).show();
        }else{
            progress.show();
            payUsingUpi(paytm,"ptm",amount,"ptm");
        }
    }

    /**
     * Gateway route: the server creates an order and puts a nested JSON reply in the message
     * string. Its data holds a UPI intent url and the order id. The url is opened through a
     * chooser for a result, and the stored order_id lets upiPaymentDataOperation confirm by order.
     */
    void addApiMoneyClick(View v) {
        hideKeyboard(getActivity());
        flag="20";
        amount = editTextAmount.getText().toString();

        if(editTextAmount.getText().toString().equals("")){
            editTextAmount.requestFocus();
            editTextAmount.setError("Please enter amount");
            Toast.makeText(getContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
        }else if(safeInt(amount)<safeInt(api_limit)){
            editTextAmount.requestFocus();
            editTextAmount.setError("Amount must be greater than "+api_limit);
            Toast.makeText(getContext(), "Amount must be greater than "+api_limit, Toast.LENGTH_SHORT).show();
        }else{
            // The millisecond clock goes with the request as the third argument, so each tap sends
            // a new value.
            long timestamp = System.currentTimeMillis();
            progress.show();

            UrlFile.getInstance1().getMyApi1().addApiMoney(umob,usessid,""+timestamp,amount,ttype,flag).enqueue(new retrofit2.Callback<AddMoney>() {
                @Override
                public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                    AddMoney addMoney = response.body();
                    // When the body or its status is missing, as when Retrofit returns no body on
                    // an HTTP error, the dialog closes and the generic bad-reply toast shows.
                    if (addMoney == null || addMoney.getStatus() == null) {
                        failAddMoney(null);
                        return;
                    }
                    // Status is compared as text. Only "true" and "false" have branches.
                    if(addMoney.getStatus().equals("true")) {
                        progress.dismiss();
                        try {
                            // The message field carries a second JSON reply whose own status
                            // decides the outcome. A message that is not JSON, or that lacks
                            // data.intent or data.order_id, ends in the JSONException branch.
                            JSONObject jsonObject = new JSONObject(addMoney.getMessage());
                            if (jsonObject.getString("status").equals("true")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String intentUrl = data.getString("intent");
                                // Saved for the result path: with flag "20", both a UPI success
                                // and an unclear result are confirmed against this id.
                                order_id = data.getString("order_id");

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(intentUrl));

                                // The chooser offers every app that handles the intent url.
                                // UPI_PAYMENT routes the reply back to onActivityResult.
                                Intent chooser = Intent.createChooser(intent, "Pay with");
                                startActivityForResult(chooser, UPI_PAYMENT, null);

                            } else {
                                failAddMoney(addMoney.getMessage());
                            }
                            progress.dismiss();
                        } catch (JSONException e) {
                            android.util.Log.w("AddMoney", "provider reply was not the expected JSON", e);
                            failAddMoney(null);
                        }
                    }else if(addMoney.getStatus().equals("false")){
                        Toast.makeText(getContext(),addMoney.getMessage(),Toast.LENGTH_SHORT).show();
                        progress.dismiss();
                    }
                }
                @Override
                public void onFailure(Call<AddMoney> call, Throwable t) {
                    ApiError.show(getActivity(), t);
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * Second gateway route, which asks for a "gpay" order. qr_type then decides what happens to
     * payment_url: "1" opens it in ResultShowActivity, and "3" loads it in an off-screen WebView
     * and pulls the QR image out through the JavaScript bridge. Any other value takes neither
     * branch.
     */
    @SuppressLint("SetJavaScriptEnabled")
    void addGpayIntentClick(View v) {
        hideKeyboard(getActivity());
        flag="20";
        amount = editTextAmount.getText().toString();

        if(editTextAmount.getText().toString().equals("")){
            editTextAmount.requestFocus();
            editTextAmount.setError("Please enter amount");
            Toast.makeText(getContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
        }else if(safeInt(amount)<safeInt(gupi_limit)){
            editTextAmount.requestFocus();
            editTextAmount.setError("Amount must be greater than "+gupi_limit);
            Toast.makeText(getContext(), "Amount must be greater than "+gupi_limit, Toast.LENGTH_SHORT).show();
        }else{
            long timestamp = System.currentTimeMillis();
            progress.show();

            UrlFile.getInstance1().getMyApi1().addUpiIntentMoney(umob,usessid,""+timestamp,amount,ttype,flag,"gpay").enqueue(new retrofit2.Callback<AddMoney>() {
                @Override
                public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                    AddMoney addMoney = response.body();
                    if (addMoney == null || addMoney.getStatus() == null) {
                        failAddMoney(null);
                        return;
                    }
                    if(addMoney.getStatus().equals("true")) {
                        try {
                            JSONObject jsonObject = new JSONObject(addMoney.getMessage());
                            if (jsonObject.getString("status").equals("true")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String payment_url = data.getString("payment_url");
                                order_id = data.getString("order_id");

                                if(qr_type.equals("1")) {
                                    progress.dismiss();
                                    Intent intent = new Intent(getActivity().getApplicationContext(), ResultShowActivity.class);
                                    intent.putExtra("resurl", payment_url);
                                    startActivity(intent);
                                }else{
                                    if(qr_type.equals("3")) {
                                        // context is stored here because the worker-thread save
                                        // and its toasts read this field.
                                        context = getContext();
                                        // Remote debugging of WebView content is switched on only
                                        // when the app is built debuggable.
                                        if (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                                            WebView.setWebContentsDebuggingEnabled(true);
                                        }
                                        // This WebView is never attached to a layout. It only
                                        // loads the page so the page script can run.
                                        WebView web = new WebView(getContext());
                                        WebSettings webSettings = web.getSettings();
                                        webSettings.setJavaScriptEnabled(true);
                                        web.setWebChromeClient(new WebChromeClient());
                                        // Exposed to the page as window.Android. Its getImageUrl
                                        // starts the save and share on a worker thread.
                                        web.addJavascriptInterface(new WebAppInterface(), "Android");
                                        web.setWebViewClient(new WebViewClient() {
                                            @Override
                                            public void onPageFinished(WebView view, String url) {
                                                // Runs after each page finishes loading. It reads
                                                // the src of the first element with class
                                                // qr_code_img and passes it to the bridge. If the
                                                // page has no such element, querySelector yields
                                                // null, the script throws inside the page, and the
                                                // bridge is never called.
                                                web.evaluateJavascript("javascript:window.Android.getImageUrl(document.querySelector('.qr_code_img').src);", null);
                                                // The loading dialog closes when the page finishes,
                                                // whether or not the QR image was found.
                                                progress.dismiss();
                                            }

                                        });
                                        web.loadUrl(payment_url);
                                    }
                                }
                            } else {
                                failAddMoney(addMoney.getMessage());
                            }
                        } catch (JSONException e) {
                            android.util.Log.w("AddMoney", "provider reply was not the expected JSON", e);
                            failAddMoney(null);
                        }
                    }else if(addMoney.getStatus().equals("false")){
                        Toast.makeText(getContext(),addMoney.getMessage(),Toast.LENGTH_SHORT).show();
                        progress.dismiss();
                    }
                }
                @Override
                public void onFailure(Call<AddMoney> call, Throwable t) {
                    ApiError.show(getActivity(), t);
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * Same flow as addGpayIntentClick but for a "paytm" order, using pupi_limit and pqr_type. In
     * mode "3" the bridge is WebAppInterfacep, which decodes the QR and opens the payment app with
     * the decoded link.
     */
    @SuppressLint("SetJavaScriptEnabled")
    void addPaytmIntentClick(View v) {
        hideKeyboard(getActivity());
        flag="20";
        amount = editTextAmount.getText().toString();

        if(editTextAmount.getText().toString().equals("")){
            editTextAmount.requestFocus();
            editTextAmount.setError("Please enter amount");
            Toast.makeText(getContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
        }else if(safeInt(amount)<safeInt(pupi_limit)){
            editTextAmount.requestFocus();
            editTextAmount.setError("Amount must be greater than "+pupi_limit);
            Toast.makeText(getContext(), "Amount must be greater than "+pupi_limit, Toast.LENGTH_SHORT).show();
        }else{
            long timestamp = System.currentTimeMillis();
            progress.show();

            UrlFile.getInstance1().getMyApi1().addUpiIntentMoney(umob,usessid,""+timestamp,amount,ttype,flag,"paytm").enqueue(new retrofit2.Callback<AddMoney>() {
                @Override
                public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                    AddMoney addMoney = response.body();
                    if (addMoney == null || addMoney.getStatus() == null) {
                        failAddMoney(null);
                        return;
                    }
                    if(addMoney.getStatus().equals("true")) {
                        try {
                            JSONObject jsonObject = new JSONObject(addMoney.getMessage());
                            if (jsonObject.getString("status").equals("true")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String payment_url = data.getString("payment_url");
                                order_id = data.getString("order_id");

                                if(pqr_type.equals("1")) {
                                    progress.dismiss();
                                    Intent intent = new Intent(getActivity().getApplicationContext(), ResultShowActivity.class);
                                    intent.putExtra("resurl", payment_url);
                                    startActivity(intent);
                                }else{
                                    if(pqr_type.equals("3")) {
                                        context = getContext();
                                        WebView.setWebContentsDebuggingEnabled(true);
                                        WebView web = new WebView(getContext());
                                        WebSettings webSettings = web.getSettings();
                                        webSettings.setJavaScriptEnabled(true);
                                        web.setWebChromeClient(new WebChromeClient());
                                        web.addJavascriptInterface(new WebAppInterfacep(), "Android");
                                        web.setWebViewClient(new WebViewClient() {
                                            @Override
                                            public void onPageFinished(WebView view, String url) {
                                                web.evaluateJavascript("javascript:window.Android.getImageUrl(document.querySelector('.qr_code_img').src);", null);
                                                progress.dismiss();
                                            }

                                        });
                                        web.loadUrl(payment_url);
                                    }
                                }
                            } else {
                                failAddMoney(addMoney.getMessage());
                            }
                        } catch (JSONException e) {
                            android.util.Log.w("AddMoney", "provider reply was not the expected JSON", e);
                            failAddMoney(null);
                        }
                    }else if(addMoney.getStatus().equals("false")){
                        Toast.makeText(getContext(),addMoney.getMessage(),Toast.LENGTH_SHORT).show();
                        progress.dismiss();
                    }
                }
                @Override
                public void onFailure(Call<AddMoney> call, Throwable t) {
                    ApiError.show(getActivity(), t);
                    progress.dismiss();
                }
            });
        }
    }

    void addCashClick(View v) {
        hideKeyboard(getActivity());
        flag="20";
        amount = editTextAmount.getText().toString();

        if(editTextAmount.getText().toString().equals("")){
            editTextAmount.requestFocus();
            editTextAmount.setError("Please enter amount");
            Toast.makeText(getContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
        }else if(safeInt(amount)<safeInt(cashf_limit)){
            editTextAmount.requestFocus();
            editTextAmount.setError("Amount must be greater than "+cashf_limit);
            Toast.makeText(getContext(), "Amount must be greater than "+cashf_limit, Toast.LENGTH_SHORT).show();
        }else{
            long timestamp = System.currentTimeMillis();
            progress.show();

            UrlFile.getInstance1().getMyApi1().addCash(umob,usessid,""+timestamp,amount,ttype,flag).enqueue(new retrofit2.Callback<AddMoney>() {
                @Override
                public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                    AddMoney addMoney = response.body();
                    if (addMoney == null || addMoney.getStatus() == null) {
                        failAddMoney(null);
                        return;
                    }
                    if(addMoney.getStatus().equals("true")) {
                        String message = addMoney.getMessage();
                        if(message!=null && message.startsWith("https://")) {
                            progress.dismiss();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message));
                            startActivity(intent);
                        }else{
                            progress.dismiss();
                            Toast.makeText(getContext(),addMoney.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }else if(addMoney.getStatus().equals("false")){
                        Toast.makeText(getContext(),addMoney.getMessage(),Toast.LENGTH_SHORT).show();
                        progress.dismiss();
                    }
                }
                @Override
                public void onFailure(Call<AddMoney> call, Throwable t) {
                    ApiError.show(getActivity(), t);
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * Third gateway route, which asks for a "phonepe" order. The nested reply's
     * data.upi_intent.bhim_link supplies pa, am and tr for a native deep link. That link starts
     * with startActivity, not for a result, so onActivityResult is not involved and no order_id is
     * stored.
     */
    void addPhonePeIntentClick(View v) {
        hideKeyboard(getActivity());
        flag="20";
        amount = editTextAmount.getText().toString();

        if(editTextAmount.getText().toString().equals("")){
            editTextAmount.requestFocus();
            editTextAmount.setError("Please enter amount");
            Toast.makeText(getContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
        }else if(safeInt(amount)<safeInt(ppupi_limit)){
            editTextAmount.requestFocus();
            editTextAmount.setError("Amount must be greater than "+ppupi_limit);
            Toast.makeText(getContext(), "Amount must be greater than "+ppupi_limit, Toast.LENGTH_SHORT).show();
        }else{
            long timestamp = System.currentTimeMillis();
            progress.show();

            UrlFile.getInstance1().getMyApi1().addUpiIntentMoney(umob,usessid,""+timestamp,amount,ttype,flag,"phonepe").enqueue(new retrofit2.Callback<AddMoney>() {
            @Override
            public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                AddMoney addMoney = response.body();
                if (addMoney == null || addMoney.getStatus() == null) {
                    failAddMoney(null);
                    return;
                }
                if(addMoney.getStatus().equals("true")) {
                    try {
                        JSONObject jsonObject = new JSONObject(addMoney.getMessage());
                        Log.d("pug data", "onResponse: "+jsonObject);
                        if (jsonObject.getString("status").equals("true")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONObject upi_intent = data.getJSONObject("upi_intent");
                            String bhim_link = upi_intent.getString("bhim_link");

                            // Parse UPI params
                            Uri upiUri = Uri.parse(bhim_link);
                            String pa = upiUri.getQueryParameter("pa");
                            String am = upiUri.getQueryParameter("am");
                            String tr = upiUri.getQueryParameter("tr");
                            // phonePePaise turns "100" into 10000.0, the paise amount the deep
                            // link carries.
                            launchPhonePe(getContext(),pa,phonePePaise(am),tr);
                        } else {
                            failAddMoney(addMoney.getMessage());
                        }
                    } catch (JSONException e) {
                        android.util.Log.w("AddMoney", "provider reply was not the expected JSON", e);
                        failAddMoney(null);
                    }
                }else if(addMoney.getStatus().equals("false")){
                    Toast.makeText(getContext(),addMoney.getMessage(),Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                }
            }
            @Override
            public void onFailure(Call<AddMoney> call, Throwable t) {
                ApiError.show(getActivity(), t);
                progress.dismiss();
            }
        });
        }
    }

    /**
     * Only checks that the box is non-empty. Each route's limit is checked later, when a sheet row
     * clicks that route's button.
     */
    void showPaymentSheetClick(View v) { // select payment method to add money
        hideKeyboard(getActivity());
        String enteredAmount = editTextAmount.getText().toString();
        if (enteredAmount.isEmpty()) {
            editTextAmount.requestFocus();
            editTextAmount.setError("Please enter amount");
            Toast.makeText(getContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
        } else {
            showPaymentSheet(enteredAmount);
        }
    }

    /**
     * "Select payment method" sheet. Shows a grouped list;
     * tapping a row fires that method's original hidden button.
     */
    private void showPaymentSheet(String enteredAmount) {
        // The sheet is built from the fragment's context, so nothing is shown once the fragment is
        // detached.
        if (!isAdded() || getContext() == null) return;
        LayoutInflater inf = LayoutInflater.from(getContext());
        View sheet = inf.inflate(R.layout.dialog_payment_methods, null, false);
        ((TextView) sheet.findViewById(R.id.pm_amount))
                .setText(getString(R.string.pm_adding_to_wallet, enteredAmount));

        LinearLayout container = sheet.findViewById(R.id.pm_groups);
        // allButtons, icons and names are parallel by [group][index], and subs gives one subtitle
        // per group. Groups 2 and 3 list their apps in different orders, so any change to a row
        // must be made in all three arrays together.
        Button[][] allButtons = {
                {buttonApi},
                {buttonQr, buttonPug, buttonPpug},
                {buttonGpay, buttonPpay, buttonPtm},
                {buttonCash}
        };
        int[][] icons = {
                {R.drawable.ic_add_money_api},
                {R.drawable.ic_google_pay_or_tez, R.drawable.ic_paytm, R.drawable.ic_phonepe},
                {R.drawable.ic_google_pay_or_tez, R.drawable.ic_phonepe, R.drawable.ic_paytm},
                {R.drawable.ic_cash}
        };
        String[][] names = {
                {getString(R.string.pm_instant_upi)},
                {"Google Pay", "Paytm", "PhonePe"},
                {"Google Pay", "PhonePe", "Paytm"},
                {getString(R.string.pm_cash)}
        };
        int[] subs = {R.string.pm_sub_api, R.string.pm_sub_gateway,
                R.string.pm_sub_direct, R.string.pm_sub_cash};

        // Declared before the listeners so they can dismiss the sheet.
        final Dialog[] holder = new Dialog[1];

        // shown counts the groups that got at least one row, and headers are numbered from it.
        // With only groups 2 and 4 enabled, their headers read 1 and 2.
        int shown = 0;
        LayoutInflater rowInf = LayoutInflater.from(getContext());
        for (int g = 0; g < allButtons.length; g++) {
            LinearLayout group = new LinearLayout(getContext());
            group.setOrientation(LinearLayout.VERTICAL);
            int rows = 0;
            for (int b = 0; b < allButtons[g].length; b++) {
                Button src = allButtons[g][b];
                // Hidden or missing route buttons get no row, which keeps the sheet in step with
                // the choices getUpi made.
                if (src == null || src.getVisibility() != View.VISIBLE) continue;
                rows++;
                View row = rowInf.inflate(R.layout.row_payment_method, group, false);
                ((ImageView) row.findViewById(R.id.pmr_logo)).setImageResource(icons[g][b]);
                ((TextView) row.findViewById(R.id.pmr_name)).setText(names[g][b]);
                ((TextView) row.findViewById(R.id.pmr_sub)).setText(subs[g]);
                // A row tap closes the sheet first, then clicks the real route button. That
                // button's handler rereads the amount box and applies its own limit.
                row.setOnClickListener(v -> {
                    if (holder[0] != null) holder[0].dismiss();
                    src.performClick();
                });
                group.addView(row);
            }
            // A group with no visible rows gets no header.
            if (rows == 0) continue;
            shown++;
            TextView header = new TextView(getContext());
            header.setText(getString(R.string.pm_group_header, shown));
            header.setTextColor(0xFF6A0129);
            header.setTextSize(11.5f);
            header.setTypeface(null, Typeface.BOLD);
            header.setLetterSpacing(0.08f);
            header.setAllCaps(true);
            LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Groups are 16 dp apart, converted to pixels with the screen density, so at density 3
            // the gap is 48 px. The first header has no top gap.
            hp.topMargin = shown == 1 ? 0 : (int) (16 *
                    getResources().getDisplayMetrics().density);
            header.setLayoutParams(hp);
            container.addView(header);
            container.addView(group);
        }
        // With no route enabled, the group list is swapped for the empty message.
        if (shown == 0) {
            container.setVisibility(View.GONE);
            sheet.findViewById(R.id.pm_empty).setVisibility(View.VISIBLE);
        }

        sheet.findViewById(R.id.pm_cancel).setOnClickListener(v -> dismissSheetClick(holder, v));

        // The style depends on whether the first route is visible: a centered dialog when it is,
        // and a bottom sheet otherwise.
        if (buttonApi != null && buttonApi.getVisibility() == View.VISIBLE) {
            Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(sheet);
            Window w = dialog.getWindow();
            if (w != null) {
                w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                float dp = getResources().getDisplayMetrics().density;
                // Width is 350 dp, capped at the screen width less 40 dp. At density 2.75 on a
                // 1080 px screen that is min(962, 970) = 962 px.
                w.setLayout(
                        Math.min((int) (350 * dp), getResources().getDisplayMetrics().widthPixels
                                - (int) (40 * dp)),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                w.setGravity(Gravity.CENTER);
            }
            // holder is filled only here, just before show, which is what lets the row and cancel
            // listeners reach the dialog.
            holder[0] = dialog;
            dialog.show();
        } else {
            com.google.android.material.bottomsheet.BottomSheetDialog dialog =
                    new com.google.android.material.bottomsheet.BottomSheetDialog(getActivity());
            sheet.findViewById(R.id.pm_card).setBackgroundResource(R.drawable.bg_sheet);
            sheet.findViewById(R.id.pm_handle).setVisibility(View.VISIBLE);
            dialog.setContentView(sheet);
            holder[0] = dialog;
            dialog.show();
        }
    }

    /**
     * Reads the image at the uri, copies its ARGB pixels into an int array, binarizes it with
     * HybridBinarizer and tries every supported format with TRY_HARDER. Returns the decoded text,
     * or null when no code is found or the image cannot be read. The pixel copy takes 4 bytes per
     * pixel, about 4 MB for a 1000 x 1000 image.
     */
    public String decodeQRFromUri(Context ctx, Uri imageUri) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), imageUri);
            if (bitmap == null) return null;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
            // The UTF-8 hint tells ZXing how to read byte-mode content, such as a upi link with
            // non-ASCII text.
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(DecodeHintType.TRY_HARDER, true);
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            bitmap.recycle();
            return result.getText();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only UPI_PAYMENT is handled. A null result intent passes null along, and
     * upiPaymentDataOperation treats that as an unknown outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case UPI_PAYMENT: // Handle payment result from chosen UPI app
                String resp = data == null ? null : data.getStringExtra("response");
                upiPaymentDataOperation(resp);
                break;
        }
    }

    /** Cancel tap on the payment-method sheet: closes it once it is shown. */
    static void dismissSheetClick(Dialog[] holder, View v) {
        if (holder[0] != null) holder[0].dismiss();
    }

    /**
     * Parses the UPI app's reply, a set of key=value pairs joined by "&", such as
     * "txnId=A1&Status=SUCCESS&ApprovalRefNo=77". Keys match without regard to case. The status is
     * lowercased and matched by prefix, so "SUCCESS" confirms and "FAILURE" or "failed" report
     * failure. Anything else, including no reply, goes to confirmUnknownPayment.
     */
    private void upiPaymentDataOperation(String data) {

        // With no network nothing is confirmed: the dialog closes and the user is asked to retry,
        // and the payment's outcome is not recorded.
        if (!isConnectionAvailable(getContext())) {
            dismissProgress();
            Toast.makeText(getContext(), "Internet connection is not available. Please check and try again", Toast.LENGTH_SHORT).show();
            return;

        }

        String res = "";
        String approvalRefNo = "";

        if(data!=null) {
            String[] responseArray = data.split("&");

            for (String s : responseArray) {
                // Splitting at the first "=" only keeps any "=" inside the value intact. A pair
                // with no "=" is skipped.
                String[] equalStr = s.split("=", 2);
                if (equalStr.length >= 2) {
                    String key = equalStr[0].trim();
                    String value = equalStr[1].trim();
                    if (key.equalsIgnoreCase("Status")) {
                        res = value.toLowerCase();
                    } else if (key.equalsIgnoreCase("ApprovalRefNo") || key.equalsIgnoreCase("txnRef")) {
                        approvalRefNo = value;
                    }
                }
            }
        }

        if (res.startsWith("success")) {
            // Gateway orders confirm by the stored order_id. Direct app payments send the approval
            // reference as the transaction id.
            if("20".equals(flag)){
                addUPIMoney(order_id);
            }else{
                addMoney(approvalRefNo);
            }
        } else if (res.startsWith("fail")) {
            dismissProgress();
            showPaymentResultDialog(
                    getString(R.string.pay_failed_title),
                    getString(R.string.pay_failed_body),
                    false);
        } else {
            confirmUnknownPayment();
        }
    }

    /**
     * Returns true only when the active network reports connected and available. With no active
     * network or no ConnectivityManager it returns false.
     */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()
                    && netInfo.isConnectedOrConnecting()
                    && netInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records a direct app payment on the server, using the reference from the UPI app. A clear
     * true shows the receipt, and any other status shows the server's message as a failure. No
     * usable reply, or a network failure, shows the checking notice, since the payment may already
     * have gone through.
     */
    private void addMoney(String tx){
        UrlFile.getInstance1().getMyApi1().addMoney(umob,usessid,tx,amount,ttype,flag).enqueue(new retrofit2.Callback<AddMoney>() {
            @Override
            public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                AddMoney addMoney = response.body();
                // The dialog closes before the isAdded check, so it never stays up after the
                // screen has gone.
                dismissProgress();
                if (!isAdded()) return;

                if(addMoney != null && addMoney.getStatus() != null){
                    if(addMoney.getStatus().equals("true")){
                        // The amount is copied before the box is cleared. Clearing the box also
                        // schedules a terms refresh.
                        String addedAmount = amount;
                        editTextAmount.getText().clear();
                        moneyAdded(addedAmount);
                    }else{
                        showPaymentResultDialog(
                                getString(R.string.pay_failed_title),
                                addMoney.getMessage(),
                                false);
                    }
                }else{
                    showPaymentResultDialog(
                            getString(R.string.pay_checking_title),
                            getString(R.string.pay_checking_body),
                            false);
                }
            }
            @Override
            public void onFailure(Call<AddMoney> call, Throwable t) {
                dismissProgress();
                if (!isAdded()) return;
                showPaymentResultDialog(
                        getString(R.string.pay_checking_title),
                        getString(R.string.pay_checking_body),
                        false);
            }
        });
    }

    // Confirm a gateway order; anything short of a clear answer hands the
    // order over to the poller.
    private void addUPIMoney(String approvalRefNo){
        // The argument is the id the caller passes, which is order_id on the gateway path.
        // watchOrder receives the same value, so any polling continues the same order.
        progress.show();
        // The second argument is the fixed value "21", the same one checkOrderNow sends.
        UrlFile.getInstance1().getMyApi1().addUPIMoney(approvalRefNo,"21").enqueue(new retrofit2.Callback<AddMoney>() {
            @Override
            public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                AddMoney addMoney = response.body();
                dismissProgress();

                if(addMoney != null && addMoney.getStatus() != null){
                    // Confirmed at once: any watch left from an earlier order is dropped, and the
                    // balance is fetched again before the receipt shows.
                    if(addMoney.getStatus().equals("true")){
                        String addedAmount = amount;
                        editTextAmount.getText().clear();
                        pendingOid = null;
                        WalletBus.setWatching(null);
                        hidePendingStrip();
                        refreshBalance(null);
                        moneyAdded(addedAmount);
                    }else if("failed".equals(addMoney.state)){
                        depositNotCompleted(addMoney.getMessage());
                    }else if(!watchOrder(approvalRefNo) && isAdded()){
                        showPaymentResultDialog(
                                getString(R.string.pay_checking_title),
                                addMoney.getMessage(),
                                false);
                    }
                }else if(!watchOrder(approvalRefNo) && isAdded()){
                    showPaymentResultDialog(
                            getString(R.string.pay_checking_title),
                            getString(R.string.pay_checking_body),
                            false);
                }
            }
            @Override
            public void onFailure(Call<AddMoney> call, Throwable t) {
                dismissProgress();
                if(!watchOrder(approvalRefNo) && isAdded()){
                    showPaymentResultDialog(
                            getString(R.string.pay_checking_title),
                            getString(R.string.pay_checking_body),
                            false);
                }
            }
        });
    }

    /**
     * Returns whether polling began: false when the fragment is detached or the id is null or
     * blank. The id is trimmed, so " A7 " is watched as "A7".
     */
    private boolean watchOrder(String oid) {
        if (!isAdded() || oid == null || oid.trim().isEmpty()) return false;
        pollOrder(oid.trim(), 1);
        return true;
    }

    /**
     * Used when the UPI app gave no clear status. A gateway order with a stored id is checked at
     * once (attempt 0) with the loading dialog up. A direct app payment has no id to check, so the
     * user gets the unconfirmed notice instead.
     */
    private void confirmUnknownPayment() {
        if ("20".equals(flag) && order_id != null && !order_id.isEmpty()) {
            pollOrder(order_id, 0);
        } else {
            dismissProgress();
            showPaymentResultDialog(
                    getString(R.string.pay_unconfirmed_title),
                    getString(R.string.pay_unconfirmed_body),
                    false);
        }
    }

    /**
     * Ends any watch after a definite failure. It cancels scheduled checks, forgets the order and
     * amount, stops WalletBus watching and hides the strip. It then shows the server's message, or
     * the default failure text when that message is blank.
     */
    private void depositNotCompleted(String msg) {
        if (!isAdded()) return;
        pollHandler.removeCallbacksAndMessages(null);
        pendingOid = null;
        pendingAmount = "";
        WalletBus.setWatching(null);
        dismissProgress();
        hidePendingStrip();
        showPaymentResultDialog(
                getString(R.string.pay_failed_title),
                msg == null || msg.trim().isEmpty()
                        ? getString(R.string.pay_failed_body) : msg,
                false);
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK. Nothing is shown when the
     * fragment is detached, so late callbacks stay silent.
     */
    private void showPaymentResultDialog(String title, String message, boolean success) {
        if (!isAdded() || getContext() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(success ? R.drawable.ic_tick_circle : R.drawable.ic_info_outline);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, (d, w) -> d.dismiss());
        builder.show();
    }

    /**
     * Closes the loading dialog and shows msg as a long toast. When msg is null or blank, the
     * generic bad-reply text is used instead.
     */
    private void failAddMoney(CharSequence msg) {
        dismissProgress();
        if (!isAdded() || getContext() == null) return;
        CharSequence text = msg == null || msg.toString().trim().isEmpty()
                ? getString(R.string.err_bad_reply) : msg;
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Any exception from the dialog, as when its window is already gone, is swallowed so a late
     * callback cannot crash the screen.
     */
    private void dismissProgress() {
        try {
            if (progress != null && progress.isShowing()) progress.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the dialog only if it is not already showing, so repeated calls are harmless.
     */
    private void showProgress() {
        try {
            if (progress != null && !progress.isShowing()) progress.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Receipt without the new-balance row.
     */
    private void moneyAdded(String amtAdded) {
        moneyAdded(amtAdded, null);
    }

    // Receipt-style confirmation: the amount added, plus the new balance
    // when it is known.
    private void moneyAdded(String amtAdded, String balance) {
        // The dialog needs an attached activity; without one, the receipt is dropped.
        if (!isAdded() || getActivity() == null) return;
        ResultDialog dlg = ResultDialog.success(getActivity())
                .title(getString(R.string.pay_added_title))
                .message(getString(R.string.pay_added_body))
                .detail(getString(R.string.pay_added_amount), "\u20B9" + amtAdded);
        // The balance row appears only for a non-blank balance. A confirmation from a poll passes
        // "", so only the amount row shows then.
        if (balance != null && !balance.trim().isEmpty())
            dlg.detail(getString(R.string.pay_new_balance), GamesFragment.rupees(balance));
        dlg.button(getString(R.string.done), null).show();
    }

    /**
     * Asks the server for the terms card that matches the current amount, sending "0" for an empty
     * box. It is skipped before the view exists or when there is no session. The reply is applied
     * only while the fragment is attached, and a network failure hides the card.
     */
    private void loadDepositTerms() {
        if (cardTerms == null || umob == null || umob.isEmpty()
                || usessid == null || usessid.isEmpty()) return;
        String amt = editTextAmount == null ? "" :
                editTextAmount.getText().toString();
        UrlFile.getInstance1().getMyApi1()
                .depositTerms(umob, usessid, amt.isEmpty() ? "0" : amt)
                .enqueue(new retrofit2.Callback<DepositTerms>() {
            @Override
            public void onResponse(Call<DepositTerms> call, Response<DepositTerms> response) {
                if (!isAdded() || cardTerms == null) return;
                showDepositTerms(response.body());
            }
            @Override
            public void onFailure(Call<DepositTerms> call, Throwable t) {
                // Optional UI — never block deposits.
                if (isAdded() && cardTerms != null) cardTerms.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebuilds the card each time, removing old offer rows first so repeated refreshes do not
     * stack. The card shows when at least one of the preview line, MDR note or offers is present.
     * A null body or a false status hides it.
     */
    private void showDepositTerms(DepositTerms data) {
        if (qrOnly) return;   // the QR sheet shows alone — no offers/MDR card
        llDepOffers.removeAllViews();
        if (data == null || !data.status) {
            cardTerms.setVisibility(View.GONE);
            return;
        }

        String preview = "";
        if (data.preview != null && data.preview.line != null)
            preview = data.preview.line.trim();
        tvDepPreview.setText(preview);
        tvDepPreview.setVisibility(preview.isEmpty() ? View.GONE : View.VISIBLE);

        String note = data.mdrNote == null ? "" : data.mdrNote.trim();
        // The note shows only when mdrOn is set and the trimmed note is non-empty.
        boolean hasNote = data.mdrOn && !note.isEmpty();
        tvDepNote.setText(note);
        tvDepNote.setVisibility(hasNote ? View.VISIBLE : View.GONE);

        int offerCount = 0;
        if (data.offersOn && data.offers != null && !data.offers.isEmpty()) {
            LayoutInflater inf = LayoutInflater.from(getContext());
            for (DepositTerms.Offer o : data.offers) {
                // Null offers are skipped and not counted, so the offers title depends only on
                // rows actually added.
                if (o == null) continue;
                View row = inf.inflate(R.layout.row_deposit_offer_card, llDepOffers, false);
                ((TextView) row.findViewById(R.id.o_title)).setText(
                        o.title == null ? "" : o.title);
                ((TextView) row.findViewById(R.id.o_text)).setText(
                        o.text == null ? "" : o.text);
                llDepOffers.addView(row);
                offerCount++;
            }
        }
        tvDepOffersTitle.setVisibility(offerCount > 0 ? View.VISIBLE : View.GONE);

        cardTerms.setVisibility((preview.isEmpty() && !hasNote && offerCount == 0)
                ? View.GONE : View.VISIBLE);
    }

    /**
     * Registers for WalletBus pushes and restores the watched id. An order polled on a timer has
     * its schedule cancelled and is checked right away. A parked order, at attempt POLL_MAX or
     * above, is checked again too, and goes back to parked if it is still pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        WalletBus.register(walletListener);
        WalletBus.setWatching(pendingOid);
        if (pendingOid != null && pollAttempt > 0) {
            pollHandler.removeCallbacksAndMessages(null);
            checkOrderNow(pendingOid);
        }
    }

    /**
     * Stops pushes and clears the watched id. Timed checks already posted keep running while the
     * screen is paused.
     */
    @Override
    public void onPause() {
        WalletBus.unregister(walletListener);
        WalletBus.setWatching(null);
        super.onPause();
    }

    /**
     * While an order is pending, a deposit-added event for that order confirms it directly with
     * the pushed amount and balance. Any other event except "wallet_sync" triggers an immediate
     * check. Every event that does not confirm also refreshes the balance, using the pushed value
     * when there is one.
     */
    private void onWalletEvent(WalletBus.Event e) {
        if (!isAdded()) return;
        if (pendingOid != null) {
            if (e.isDepositAdded() && e.matchesOrder(pendingOid)) {
                depositConfirmed(e.amount, e.balance);
                return;
            }
            if (!"wallet_sync".equals(e.event)) {
                pollHandler.removeCallbacksAndMessages(null);
                checkOrderNow(pendingOid);
            }
        }
        refreshBalance(e.balance);
    }

    // The watched order is confirmed: stop polling and show the receipt.
    private void depositConfirmed(String amt, String balance) {
        if (!isAdded()) return;
        // The receipt amount is the pushed amount if present, else the amount saved when watching
        // began, else the amount field. A poll confirmation passes "", so with pendingAmount "500"
        // the receipt shows 500.
        String amount = (amt != null && !amt.isEmpty()) ? amt
                : (pendingAmount != null && !pendingAmount.isEmpty())
                ? pendingAmount : this.amount;
        pollHandler.removeCallbacksAndMessages(null);
        pendingOid = null;
        pendingAmount = "";
        WalletBus.setWatching(null);
        dismissProgress();
        hidePendingStrip();
        if (editTextAmount != null) editTextAmount.getText().clear();
        refreshBalance(balance);
        moneyAdded(amount, balance);
    }

    // Remember an in-flight add and start watching it.
    private void pollOrder(String oid, int initialAttempt) {
        if (!isAdded() || oid == null || oid.isEmpty()) return;
        // pendingAmount is captured only when a new order id starts being watched, so later
        // retries of the same id keep the first amount.
        if (!oid.equals(pendingOid))
            pendingAmount = this.amount == null ? "" : this.amount;
        pendingOid = oid;
        pollAttempt = initialAttempt;
        // WalletBus watches the order only while the fragment is resumed; onResume sets the watch
        // again.
        WalletBus.setWatching(isResumed() ? oid : null);
        // Any earlier scheduled check is cancelled, so only one timer exists for the order at a
        // time.
        pollHandler.removeCallbacksAndMessages(null);
        // From POLL_MAX on the order is parked. No further timer is set, and the strip switches to
        // its parked look. Only a resume or a WalletBus event checks again.
        if (pollAttempt >= POLL_MAX) {
            dismissProgress();
            showPendingStrip(true);
        } else if (pollAttempt == 0) {
            showProgress();
            checkOrderNow(oid);
        } else {
            dismissProgress();
            showPendingStrip(false);
            // Attempt 1 waits 5 s and later attempts wait 20 s. Starting from attempt 1, the
            // fifteenth check falls 5 + 14 × 20 = 285 s later.
            pollHandler.postDelayed(() -> checkOrderNow(oid),
                    pollAttempt == 1 ? POLL_FIRST_MS : POLL_SLOW_MS);
        }
    }

    /**
     * Sends one confirm request for oid, but only if it is still the watched order and no request
     * is already out. A true reply confirms, state "failed" ends the watch, and any other reply or
     * a network failure schedules the next attempt through pollOrder.
     */
    private void checkOrderNow(String oid) {
        if (!isAdded() || oid == null || !oid.equals(pendingOid) || pollInFlight) return;
        pollInFlight = true;
        UrlFile.getInstance1().getMyApi1().addUPIMoney(oid, "21").enqueue(new retrofit2.Callback<AddMoney>() {
            @Override
            public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                pollInFlight = false;
                // Replies for an order that is no longer watched are dropped, so a stale request
                // cannot confirm or reschedule a newer order.
                if (!isAdded() || !oid.equals(pendingOid)) return;
                AddMoney r = response.body();
                if (r != null && "true".equals(r.getStatus())) {
                    // Empty amount and balance make depositConfirmed fall back to pendingAmount
                    // and skip the balance row, while refreshBalance fetches the real balance.
                    depositConfirmed("", "");
                } else if (r != null && "failed".equals(r.state)) {
                    depositNotCompleted(r.getMessage());
                } else {
                    pollOrder(oid, pollAttempt + 1);
                }
            }
            @Override
            public void onFailure(Call<AddMoney> call, Throwable t) {
                pollInFlight = false;
                if (isAdded() && oid.equals(pendingOid)) pollOrder(oid, pollAttempt + 1);
            }
        });
    }

    /**
     * Called with true when the order is parked: the spinner hides and the checking texts show.
     * Called with false while timed checks continue: the spinner shows with the processing texts.
     * The strip fades in over 200 ms only when it was not already visible, so text updates do not
     * flicker.
     */
    private void showPendingStrip(boolean stillChecking) {
        if (pendingStrip == null) return;
        if (pendingSpinner != null)
            pendingSpinner.setVisibility(stillChecking ? View.GONE : View.VISIBLE);
        if (pendingTitle != null)
            pendingTitle.setText(stillChecking ? R.string.pay_checking_title
                    : R.string.pay_processing_title);
        if (pendingBody != null)
            pendingBody.setText(stillChecking ? R.string.pay_checking_body
                    : R.string.pay_processing_body);
        if (pendingStrip.getVisibility() != View.VISIBLE) {
            pendingStrip.setAlpha(0f);
            pendingStrip.setVisibility(View.VISIBLE);
            pendingStrip.animate().alpha(1f).setDuration(200).start();
        }
    }

    /**
     * Fades the strip out over 200 ms and sets it to GONE only when the fade ends, so the layout
     * does not jump mid-fade.
     */
    private void hidePendingStrip() {
        if (pendingStrip != null && pendingStrip.getVisibility() == View.VISIBLE)
            pendingStrip.animate().alpha(0f).setDuration(200)
                    .withEndAction(this::hidePendingStripView).start();
    }

    private void hidePendingStripView() {
        if (pendingStrip != null) pendingStrip.setVisibility(View.GONE);
    }

    /**
     * Cancels the debounced terms task and every scheduled poll, so none of them runs against
     * views that no longer exist. pendingOid and pollAttempt remain, so a new view checks the
     * order again in onResume.
     */
    @Override
    public void onDestroyView() {
        termsHandler.removeCallbacks(termsTask);
        pollHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    // Flip getUpi() into QR-only mode: hide every other deposit section
    // (method buttons, amount, shortcuts, proceed), show the QR card.
    private void showQrOnly(String imgUrl, String text, String vpa) {
        // Does nothing once the view is gone. qrOnly is set first, so later showDepositTerms calls
        // return early and a terms reply cannot bring the card back.
        if (view == null || !isAdded()) return;
        qrOnly = true;

        LinearLayout content = view.findViewById(R.id.am_sheet_content);
        View qrCard = view.findViewById(R.id.qr_only_card);
        // If either container is missing, qrOnly stays set but the form is left as it is.
        if (content == null || qrCard == null) return;

        // Every direct child of the content is hidden except the QR card, which removes the route
        // buttons, amount box, chips and terms card.
        for (int i = 0; i < content.getChildCount(); i++)
            content.getChildAt(i).setVisibility(
                    content.getChildAt(i) == qrCard ? View.VISIBLE : View.GONE);

        TextView tvText = view.findViewById(R.id.qr_only_text);
        tvText.setText(text);
        tvText.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);

        ImageView img = view.findViewById(R.id.qr_only_img);
        // Caching is skipped in memory and on disk, so each showing fetches the current image from
        // the url.
        Glide.with(this).load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(img);

        // UPI ID row with a copy action.
        TextView tvVpa = view.findViewById(R.id.qr_only_vpa);
        View btnCopy = view.findViewById(R.id.qr_only_copy);
        tvVpa.setText(getString(R.string.qr_upi_line, vpa));
        tvVpa.setVisibility(vpa.isEmpty() ? View.GONE : View.VISIBLE);
        btnCopy.setVisibility(vpa.isEmpty() ? View.GONE : View.VISIBLE);
        // Copies the UPI id as plain text labelled "UPI" and confirms with a toast.
        btnCopy.setOnClickListener(v -> {
            android.content.ClipboardManager cb = (android.content.ClipboardManager)
                    requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cb != null) cb.setPrimaryClip(android.content.ClipData.newPlainText("UPI", vpa));
            android.widget.Toast.makeText(requireContext(),
                    getString(R.string.qr_upi_copied, vpa),
                    android.widget.Toast.LENGTH_SHORT).show();
        });

        // Save / share the QR image itself.
        view.findViewById(R.id.qr_only_download).setOnClickListener(v ->
                withQrBitmap(imgUrl, this::saveQrToGallery));
        // Both the download and share actions fetch the image again as a bitmap before saving or
        // sharing it.
        view.findViewById(R.id.qr_only_share).setOnClickListener(v ->
                withQrBitmap(imgUrl, bmp -> shareQr(bmp, vpa)));
    }

    // Load the QR as a bitmap, then hand it to the action.
    private void withQrBitmap(String imgUrl, java.util.function.Consumer<Bitmap> action) {
        // Does nothing when the fragment is detached. Glide delivers the bitmap on the main
        // thread, and it is passed on only while still attached. A load failure shows a toast.
        if (!isAdded()) return;
        RequestManager requests = Glide.with(this);
        RequestBuilder<Bitmap> request =
                requests.asBitmap()
                        .load(imgUrl).diskCacheStrategy(DiskCacheStrategy.NONE);
        request.into(new CustomTarget<Bitmap>() {
                    @Override public void onResourceReady(Bitmap bmp, Transition<? super Bitmap> t) {
                        if (isAdded()) action.accept(bmp);
                    }
                    @Override public void onLoadCleared(Drawable ph) {}
                    @Override public void onLoadFailed(Drawable err) {
                        if (isAdded())
                            android.widget.Toast.makeText(requireContext(),
                                    R.string.qr_load_failed,
                                    android.widget.Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // Save to the gallery via MediaStore — scoped storage on Android 10+,
    // the public Pictures dir (with storage permission) below that.
    private void saveQrToGallery(Bitmap bmp) {
        Context ctx = requireContext();
        // The millisecond timestamp in the name makes each save a separate file.
        String name = "SG-Online-QR-" + System.currentTimeMillis() + ".png";
        try {
            // On API 29 and up, the image is inserted through MediaStore into Pictures/SG Online
            // with no permission needed. Below that, the file is written directly, which requires
            // the storage permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                android.content.ContentValues cv = new android.content.ContentValues();
                cv.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                cv.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                cv.put(MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/SG Online");
                android.net.Uri uri = ctx.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                if (uri == null) throw new IOException("no gallery");
                try (java.io.OutputStream os =
                             ctx.getContentResolver().openOutputStream(uri)) {
                    if (os == null) throw new IOException("no stream");
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
            } else {
                if (androidx.core.content.ContextCompat.checkSelfPermission(ctx,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    // Without the permission, the method asks for it and stops. Once it is
                    // granted, the user must tap download again.
                    requestPermissions(new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7301);
                    android.widget.Toast.makeText(ctx, R.string.qr_allow_storage,
                            android.widget.Toast.LENGTH_LONG).show();
                    return;
                }
                File dir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "SG Online");
                if (!dir.exists() && !dir.mkdirs()) throw new IOException("no folder");
                File out = new File(dir, name);
                try (FileOutputStream os = new FileOutputStream(out)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
                // A direct file write is not indexed by itself; the scan makes the image appear in
                // the gallery.
                MediaScannerConnection.scanFile(ctx,
                        new String[]{out.getAbsolutePath()},
                        new String[]{"image/png"}, null);
            }
            android.widget.Toast.makeText(ctx, R.string.qr_saved,
                    android.widget.Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any failure, including a missing uri or stream, shows its message in a toast. A null
            // message prints as "null".
            android.widget.Toast.makeText(ctx,
                    getString(R.string.qr_save_failed, String.valueOf(e.getMessage())),
                    android.widget.Toast.LENGTH_LONG).show();
        }
    }

    // Share sheet with the QR png attached + the UPI id as text.
    private void shareQr(Bitmap bmp, String vpa) {
        // Writes the png to the app's own external pictures dir, overwriting the same name on each
        // share. The receiving app gets read access through a FileProvider uri whose authority is
        // the package name plus ".provider".
        Context ctx = requireContext();
        try {
            File dir = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");
            if (!dir.exists() && !dir.mkdirs()) throw new IOException("no folder");
            File out = new File(dir, "sg-online-qr.png");
            try (FileOutputStream os = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            Uri uri = androidx.core.content.FileProvider.getUriForFile(ctx,
                    ctx.getPackageName() + ".provider", out);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // The UPI id line is added as text only when the id is known.
            if (!vpa.isEmpty())
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.qr_upi_line, vpa));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getString(R.string.qr_share_title)));
        } catch (Exception e) {
            android.widget.Toast.makeText(ctx,
                    getString(R.string.qr_save_failed, String.valueOf(e.getMessage())),
                    android.widget.Toast.LENGTH_LONG).show();
        }
    }

    // Animate the hero balance from the shown value to the new one with a count-up effect.
    private void showBalance(String balance) {
        // Saves the new balance in preferences, updates the activity's wallet label, then animates
        // the hero text. A balance that does not parse as a number is ignored entirely.
        double newBal;
        try {
            newBal = Double.parseDouble(balance.trim());
        } catch (Exception e) {
            return;
        }
        if (settings != null)
            settings.edit().putString("wallet", balance.trim()).apply();

        if (getActivity() != null) {
            TextView walletTv = getActivity().findViewById(R.id.all_wallet);
            if (walletTv != null)
                walletTv.setText(GamesFragment.rupees(balance));
        }

        if (tvBalanceHero == null) return;

        // Parse current shown value
        double oldBal;
        // The old value is read back from the shown text after removing the rupee sign and commas.
        // If that fails, it is taken as equal to the new value, so no animation runs.
        try {
            String currentText = tvBalanceHero.getText().toString()
                    .replace("₹", "").replace(",", "").trim();
            oldBal = Double.parseDouble(currentText);
        } catch (Exception ignored) {
            oldBal = newBal;
        }

        // Skip animation if same value
        if (Math.abs(newBal - oldBal) < 0.005) {
            tvBalanceHero.setText(GamesFragment.rupees(balance));
            return;
        }

        // Count-up animation
        final double from = oldBal;
        // The count runs from the old value to the new one over 700 ms, slowing near the end. The
        // final text is set from the original string, so the end value is exact.
        android.animation.ValueAnimator counter =
                android.animation.ValueAnimator.ofFloat((float) from, (float) newBal);
        counter.setDuration(700);
        counter.setInterpolator(new android.view.animation.DecelerateInterpolator());
        counter.addUpdateListener(a -> {
            if (tvBalanceHero != null) {
                tvBalanceHero.setText(GamesFragment.rupees(
                        String.valueOf(a.getAnimatedValue())));
            }
        });
        counter.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (tvBalanceHero != null)
                    tvBalanceHero.setText(GamesFragment.rupees(balance));
            }
        });
        counter.start();

        // Scale pulse on the hero card
        tvBalanceHero.animate()
                .scaleX(1.08f).scaleY(1.08f).setDuration(180)
                .withEndAction(() -> {
                    // The text returns to normal size after the 180 ms grow, 400 ms in all.
                    if (tvBalanceHero != null)
                        tvBalanceHero.animate().scaleX(1f).scaleY(1f).setDuration(220).start();
                })
                .start();
    }

    /**
     * Shows a pushed balance at once, then fetches the server balance and shows it when the reply
     * is true with a wallet value. A failure leaves the shown value alone. Without a session, only
     * the pushed value is used.
     */
    private void refreshBalance(String pushedBalance) {
        if (pushedBalance != null && !pushedBalance.isEmpty()) showBalance(pushedBalance);
        if (umob == null || umob.isEmpty() || usessid == null || usessid.isEmpty()) return;
        // Authoritative balance from the server.
        UrlFile.getInstance1().getMyApi1().getWallets(umob, usessid)
                .enqueue(new retrofit2.Callback<UserLogin>() {
                    @Override
                    public void onResponse(Call<UserLogin> call, Response<UserLogin> response) {
                        UserLogin w = response.body();
                        if (!isAdded() || w == null) return;
                        if ("true".equals(w.getStatus()) && w.getWallet() != null)
                            showBalance(w.getWallet());
                    }

                    @Override
                    public void onFailure(Call<UserLogin> call, Throwable t) {
                        // Keep the cached balance.
                    }
                });
    }

    // Quick-amount chip: fill the Amount box.
    private void fillQuickAmount(String amt, View v) {
        // setText fires the TextWatcher, so a chip also refreshes the terms card after 450 ms. The
        // cursor moves to the end of the text.
        editTextAmount.setText(amt);
        editTextAmount.setSelection(editTextAmount.getText().length());
    }

    /**
     * Parses a trimmed whole number and returns 0 for null, blank, non-integer or out-of-range
     * text. " 500 " gives 500, while "2,000", "150.50" and "9999999999" all give 0.
     */
    private static int safeInt(String s) {
        if (s == null) return 0;
        String t = s.trim();
        if (t.isEmpty()) return 0;
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Asks whether deposits are open for ttype. When they are open, the note shows the server
     * message and getUpi loads the routes while the dialog stays up. When they are closed, the
     * route buttons, proceed button and amount box are hidden, and the message appears in the note
     * and in an error dialog.
     */
    private void checkMoneyTime() {  // check amount adding status (on / off)
        progress.show();

        UrlFile.getInstance1().getMyApi1().checkMoneyTime(ttype).enqueue(new retrofit2.Callback<AddMoney>() {
            @Override
            public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                AddMoney getMoney = response.body();
                if (getMoney == null || getMoney.getStatus() == null) {
                    failAddMoney(null);
                    return;
                }
                if (getMoney.getStatus().equals("true")) {
                    textViewNote.setText(getMoney.getMessage());
                    // The loading dialog stays up here; getUpi closes it on every branch of its
                    // reply.
                    getUpi();

                } else if (getMoney.getStatus().equals("false")) {
                    buttonGpay.setVisibility(View.GONE);
                    buttonPpay.setVisibility(View.GONE);
                    buttonPtm.setVisibility(View.GONE);
                    buttonApi.setVisibility(View.GONE);
                    buttonQr.setVisibility(View.GONE);
                    buttonPug.setVisibility(View.GONE);
                    buttonCash.setVisibility(View.GONE);
                    buttonProceed.setVisibility(View.GONE);
                    editTextAmount.setVisibility(View.GONE);

                    textViewNote.setText(getMoney.getMessage());
                    progress.dismiss();
                    ResultDialog.error(getActivity(), getMoney.getMessage());
                }
            }

            @Override
            public void onFailure(Call<AddMoney> call, Throwable t) {
                ApiError.show(getActivity(), t);
                progress.dismiss();
            }
        });
    }

    /**
     * Loads the enabled routes and their limits. A qr_only value of "1" with a non-blank qr_img
     * switches to QR-only mode and stops there. Otherwise a direct route is hidden when its payee
     * id is empty. A gateway route is hidden on status "2" and keeps its limit on "1" or "3". On
     * any other status it stays visible with an empty limit, so every non-empty amount passes its
     * check.
     */
    private void getUpi() {
        UrlFile.getInstance1().getMyApi1().getUpi(umob,usessid).enqueue(new retrofit2.Callback<GetUPI>() {
            @Override
            public void onResponse(Call<GetUPI> call, Response<GetUPI> response) {
                GetUPI getUPI = response.body();
                if (getUPI == null || getUPI.getStatus() == null) {
                    failAddMoney(null);
                    return;
                }
                if (getUPI.getStatus().equals("true")) {
                    // QR-only mode: the provider lets players deposit by
                    // scanning a QR directly — show just the QR + the UPI id.
                    if ("1".equals(getUPI.qr_only)
                            && getUPI.qr_img != null && !getUPI.qr_img.trim().isEmpty()) {
                        showQrOnly(getUPI.qr_img.trim(),
                                getUPI.qr_text == null ? "" : getUPI.qr_text.trim(),
                                getUPI.qr_vpa == null ? "" : getUPI.qr_vpa.trim());
                        progress.dismiss();
                        return;
                    }
                    if (getUPI.getPhonepe().isEmpty()) {
                        buttonPpay.setVisibility(View.GONE);
                    } else {
                        phonepe = getUPI.getPhonepe();
                        phonepe_limit = getUPI.getPhonepe_limit();
                    }

                    if (getUPI.getPaytm().isEmpty()) {
                        buttonPtm.setVisibility(View.GONE);
                    } else {
                        paytm = getUPI.getPaytm();
                        paytm_limit = getUPI.getPaytm_limit();
                    }

                    if (getUPI.getGpay().isEmpty()) {
                        buttonGpay.setVisibility(View.GONE);
                    } else {
                        gpay = getUPI.getGpay();
                        gpay_limit = getUPI.getGpay_limit();
                    }

                    if(getUPI.getApi_sts().equals("2")){
                        buttonApi.setVisibility(View.GONE);
                    }else if(getUPI.getApi_sts().equals("1")){
                        api_limit = getUPI.getApi_limit();
                    }

                    if(getUPI.getGupi_sts().equals("2")){
                        buttonQr.setVisibility(View.GONE);
                    }else if(getUPI.getGupi_sts().equals("1") || getUPI.getGupi_sts().equals("3")){
                        gupi_limit = getUPI.getGupi_limit();
                        // qr_type keeps "1" or "3" so that addGpayIntentClick knows whether to
                        // open the payment page or scrape it.
                        qr_type = getUPI.getGupi_sts();
                    }

                    if(getUPI.getPupi_sts().equals("2")){
                        buttonPug.setVisibility(View.GONE);
                    }else if(getUPI.getPupi_sts().equals("1") || getUPI.getPupi_sts().equals("3")){
                        pupi_limit = getUPI.getPupi_limit();
                        pqr_type = getUPI.getPupi_sts();
                    }

                    if(getUPI.getCashf_sts().equals("2")){
                        buttonCash.setVisibility(View.GONE);
                    }else if(getUPI.getCashf_sts().equals("1") || getUPI.getCashf_sts().equals("3")){
                        cashf_limit = getUPI.getCashf_limit();
                    }

                    if(getUPI.getPpupi_sts().equals("2")){
                        buttonPpug.setVisibility(View.GONE);
                    }else if(getUPI.getPpupi_sts().equals("1") || getUPI.getPpupi_sts().equals("3")){
                        ppupi_limit = getUPI.getPpupi_limit();
                    }
                    progress.dismiss();
                } else if(getUPI.getStatus().equals("false")){
                    textViewNote.setText(getUPI.getMessage());
                    progress.dismiss();
                    ResultDialog.error(getActivity(), getUPI.getMessage());
                }
            }

            @Override
            public void onFailure(Call<GetUPI> call, Throwable t) {
                // A network failure only closes the dialog; no route is hidden.
                progress.dismiss();
            }
        });
    }

    /**
     * Builds a native deep link. A JSON request with the payee as contact and fixed checkout
     * options (amount and notes locked, tr as the note) is Base64-encoded into the data parameter.
     * The loading dialog closes before the launch, and if no app handles the link a toast says so.
     */
    public void launchPhonePe(Context context, String merchantVpa, double amount, String transactionId1) {

        try {
            // 1. Create Merchant Data
            JSONObject merchant = new JSONObject();
            merchant.put("cbsName", "");
            merchant.put("nickName", "");
            merchant.put("vpa", merchantVpa); // Merchant's VPA
            merchant.put("type", "VPA");

            // 2. Create Payment Checkout Params
            JSONObject params = new JSONObject();
            params.put("note", transactionId1); // Transaction note or ID
            params.put("isByDefaultKnownContact", true);
            params.put("enableSpeechToText", false);
            params.put("allowAmountEdit", false);
            params.put("showQrCodeOption", false);
            params.put("disableViewHistory", true);
            params.put("shouldShowUnsavedContactBanner", false);
            params.put("isRecurring", false);
            params.put("checkoutType", "DEFAULT");
            params.put("transactionContext", "p2p");
            params.put("initialAmount", amount); // Amount in paise (e.g., 10000 = ₹100)
            params.put("disableNotesEdit", true);
            params.put("showKeyboard", false);
            params.put("currency", "INR");
            params.put("shouldShowMaskedNumber", true);

            // 3. Combine into one JSON object
            JSONObject request = new JSONObject();
            request.put("contact", merchant);
            request.put("p2pPaymentCheckoutParams", params);

            // 4. Base64 encode and generate URI
            String base64Data = Base64.encodeToString(
                    request.toString().getBytes(StandardCharsets.UTF_8),
                    Base64.NO_WRAP
            );

            // NO_WRAP keeps the Base64 text on one line, so no line breaks end up inside the uri.
            String phonePeUri = "phonepe://native?data=" + base64Data + "&id=p2ppayment";

            // 5. Launch the intent
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(phonePeUri));

            progress.dismiss();

            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "PhonePe is not installed", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            progress.dismiss();
            e.printStackTrace();
            Toast.makeText(context, "Error initiating payment", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Converts rupee text to paise by appending "00.00" to a whole number, so "150" becomes
     * 15000.0. Text with a decimal point fails that parse and is multiplied instead, "150.5"
     * giving 15050. Null or non-numeric text falls back to the amount field through safeInt, so
     * "abc" with amount "200" gives 20000.
     */
    private double phonePePaise(String amount) {
        try {
            return Double.parseDouble(amount+"00.00");
        } catch (NumberFormatException error) {
            try {
                return Math.round(Double.parseDouble(amount) * 100.0);
            } catch (Exception error2) {
                return Math.round(safeInt(this.amount) * 100.0);
            }
        }
    }

    /**
     * Bridge object the page sees as window.Android in the gpay scraping flow.
     */
    public class WebAppInterface {

        /**
         * The page script calls this with the image src, expected as a data URL such as
         * "data:image/png;base64,...". Bridge calls arrive off the main thread. The save runs on a
         * new worker thread, which reads the value back from imageUrl.
         */
        @JavascriptInterface
        public void getImageUrl(String base64Data) {
            imageUrl = base64Data;
            new Thread(()->saveImageFromPage()).start();
        }

        void saveImageFromPage() {
            downloadAndShareImage(imageUrl);
        }

    }

    /**
     * Decodes the Base64 text after the comma and writes it as si.png in the app's external
     * pictures dir, replacing any earlier file. It then shares the image straight to the Google
     * Pay package when that app is installed and enabled. Toasts are posted to the main looper
     * because this runs on a worker thread.
     */
    private void downloadAndShareImage(String base64Data) {
        try {
            byte[] imageBytes = Base64.decode(base64Data.split(",")[1], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "si.png");
            OutputStream out = Files.newOutputStream(file.toPath());
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            Uri fileUri = FileProvider.getUriForFile(getContext(),getContext().getPackageName()+".provider",file);

            // isPackageInstalled also requires the app to be enabled, not just present.
            boolean isInstalled = isPackageInstalled("com.google.android.apps.nbu.paisa.user", context.getPackageManager());
            if(isInstalled) {
                (new Handler(Looper.getMainLooper())).post(this::showGpayPayToast);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setPackage("com.google.android.apps.nbu.paisa.user");
                startActivity(intent);
            }else{
                (new Handler(Looper.getMainLooper())).post(this::showGpayMissingToast);
            }
        } catch (IOException e) {
            (new Handler(Looper.getMainLooper())).post(this::showGpayMissingToastShare);
        }
    }

    /**
     * Same bridge for the Paytm scraping flow, leading to downloadAndShareImagep.
     */
    public class WebAppInterfacep {

        @JavascriptInterface
        public void getImageUrl(String base64Data) {
            imageUrl = base64Data;
            new Thread(()->saveImageFromPagePaytm()).start();
        }

        void saveImageFromPagePaytm() {
            downloadAndShareImagep(imageUrl);
        }

    }

    /**
     * Saves the QR the same way as downloadAndShareImage, then decodes it with decodeQRFromUri and
     * turns the upi link into an app link. A runtime error while decoding is logged, and the
     * bad-reply toast shows instead.
     */
    private void downloadAndShareImagep(String base64Data) {
        try {
            byte[] imageBytes = Base64.decode(base64Data.split(",")[1], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "si.png");
            OutputStream out = Files.newOutputStream(file.toPath());
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            Uri fileUri = FileProvider.getUriForFile(getContext(),getContext().getPackageName()+".provider",file);
            String QRcodeWeb = "" ;
            try {
                String qrCodeContent = decodeQRFromUri(getContext(), fileUri);
                if (qrCodeContent != null) {
                    QRcodeWeb = qrCodeContent.replace("upi://pay", "paytmmp://cash_wallet") + "&featuretype=money_transfer";
                }
            } catch (RuntimeException paytmQrError) {
                android.util.Log.w("AddMoney",
                        "paytm: could not decode the QR", paytmQrError);
                (new Handler(Looper.getMainLooper())).post(this::showDefaultFailure);
                return;
            }

            // The app is opened with setPackage through a chooser for a UPI_PAYMENT result. Its
            // reply therefore goes through onActivityResult, with flag "20" and the order_id from
            // the gateway reply.
            boolean isInstalled = isPackageInstalled("net.one97.paytm", context.getPackageManager());
            if(isInstalled) {
                (new Handler(Looper.getMainLooper())).post(this::showPayPaytmToast);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(QRcodeWeb));
                intent.setPackage("net.one97.paytm");
                PackageManager pm = context.getPackageManager();
                try {
                    pm.getPackageInfo("net.one97.paytm", PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    progress.dismiss();
                }
                Intent chooser = Intent.createChooser(intent, "Pay with");
                if(chooser.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(chooser, UPI_PAYMENT);
                } else {
                    Toast.makeText(getContext(),"No UPI app found, please install one to continue", Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                }
            }
        } catch (IOException e) {
            (new Handler(Looper.getMainLooper())).post(this::showGpayMissingToastPaytm);
        }
    }

    public void payUsingUpi(String pa, String pn, String am, String mode) {

        long timestamp = System.currentTimeMillis();

        Uri uri = Uri.parse("upi://pay");

        Uri.Builder b = uri.buildUpon()
                .scheme("upi")
                .authority("pay")
                .appendQueryParameter("pa", pa)
                .appendQueryParameter("pn", mode+timestamp)
                .appendQueryParameter("mc", "")
                .appendQueryParameter("tr", mode+timestamp)
                .appendQueryParameter("tn", mode+timestamp)
                .appendQueryParameter("am",am)
                .appendQueryParameter("cu", "INR");

        Uri finalUri = b.build();

        String googlePay=null;
        if(mode.equals("pp"))
            googlePay="com.phonepe.app";
        else if(mode.equals("gp"))
            googlePay="com.google.android.apps.nbu.paisa.user";
        else if(mode.equals("ptm"))
            googlePay="net.one97.paytm";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(finalUri);
        // An unknown mode leaves googlePay null, so the intent is not pinned and any UPI app can
        // handle it.
        intent.setPackage(googlePay);
        PackageManager pm = getActivity().getPackageManager();
        try {
            // This lookup only closes the dialog when the app is missing. The chooser check below
            // decides whether anything launches.
            pm.getPackageInfo(googlePay, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            progress.dismiss();
        }
        Intent chooser = Intent.createChooser(intent, "Pay with");
        if(chooser.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(chooser, UPI_PAYMENT);
        } else {
            Toast.makeText(getContext(),"No UPI app found, please install one to continue", Toast.LENGTH_SHORT).show();
            progress.dismiss();
        }
    }

    /**
     * These toast helpers are posted from worker threads and read the context field set when the
     * scraping flow began.
     */
    private void showGpayPayToast() {
        Toast.makeText(context,"Pay using GPay", Toast.LENGTH_SHORT).show();
    }

    private void showGpayMissingToast() {
        Toast.makeText(context,"Google Pay App is Not Installed", Toast.LENGTH_SHORT).show();
    }

    private void showGpayMissingToastShare() {
        Toast.makeText(context,"Google Pay App is Not Installed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Main-thread wrapper that lets the worker show the generic failure toast.
     */
    private void showDefaultFailure() {
        failAddMoney(null);
    }
    private void showPayPaytmToast() {
        Toast.makeText(context,"Pay using Paytm", Toast.LENGTH_SHORT).show();
    }

    private void showGpayMissingToastPaytm() {
        Toast.makeText(context,"Google Pay App is Not Installed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false both when the package is absent and when it is installed but disabled.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
