/*
 * Runs the wallet withdrawal screen: onCreateView loads the user's bank details, UPI ids and
 * cached balance from default shared preferences, then starts server calls for the minimum amount,
 * the withdrawal time window and a notice dialog. The request path is validateAndConfirm, which
 * checks those fields, fetches the live wallet, shows a confirmation popup and, on confirm, calls
 * sendReq. Fields set in onCreateView and w_limit from getWithLimit are read later, so
 * onCreateView must run first. checkMoneyTime and the notice chain run at the same time and share
 * withdrawClosed, which stops a late notice once the window is reported closed.
 */
package com.zalvetec.sgonline.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zalvetec.sgonline.DrawerActivity;
import com.zalvetec.sgonline.LoadingDialog;
import com.zalvetec.sgonline.Login;
import com.zalvetec.sgonline.R;
import com.zalvetec.sgonline.ResultDialog;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.AddMoney;
import com.zalvetec.sgonline.api.response.AppText;
import com.zalvetec.sgonline.api.response.UserLogin;
import com.zalvetec.sgonline.api.response.WithLimit;
import com.zalvetec.sgonline.api.response.Withdraw;

import retrofit2.Response;
import retrofit2.Call;

public class WithdrawMoneyFragment extends Fragment {
    View view;
    String usessid;
    String name;
    String mob;
    String accno;
    String gpay;
    String ppay;
    String paytm;
    String bhim;
    String ifsc;
    /**
     * Amount text read from the input at validation; the confirmation popup and sendReq both use
     * this copy.
     */
    String amount;
    /**
     * Payout tag built in onCreateView from the first stored app id, e.g. a gpay id "x" gives
     * "gp:x"; it stays null when no id is stored.
     */
    String upi;
    /**
     * Minimum withdrawal as text; until getWithLimit succeeds it is empty, which safeInt reads as
     * 0.
     */
    String w_limit = "";
    /**
     * Wallet balance text from the latest getWallet reply, used for the popup's balance and
     * remainder.
     */
    String wall = "";
    TextView textViewNote;
    EditText editTextAmount;
    Button buttonReq;
    /**
     * One loading dialog shared by every server call here, so a dismiss from any reply hides it
     * for calls still pending.
     */
    ProgressDialog progress;
    /**
     * Default shared preferences; beneficiaryLine also reads the bank name from it after
     * onCreateView.
     */
    SharedPreferences settings;
    /** Set once the server reports withdrawals closed; the notice dialog is then no longer shown. */
    private boolean withdrawClosed = false;

    /** Masked account number and bank name for display, e.g. {@code "A/c ••1234 · Bank"};
     *  falls back to the account holder name when neither is stored. */
    private String beneficiaryLine() {
        StringBuilder line = new StringBuilder();
        if (!accno.isEmpty()) {
            String tail = accno.trim();
            // Keeps only the last four characters: "123456789" becomes "6789", while "1234" or
            // shorter is shown whole.
            if (tail.length() > 4) {
                tail = tail.substring(tail.length() - 4);
            }
            line.append("A/c \u2022\u2022").append(tail);
        }
        String bank = settings.getString("bank", "");
        if (!bank.isEmpty()) {
            // The separator is added only after an account part, so a bank name alone appears
            // without it, e.g. "A/c ••6789 · Bank" versus just "Bank".
            if (line.length() > 0) line.append(" \u00b7 ");
            line.append(bank);
        }
        return line.length() == 0 ? name : line.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_withdraw_money, container, false);
        // Created before any server call below, since each of them shows and dismisses it.
        progress= new LoadingDialog(getContext());
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false);
        textViewNote= view.findViewById(R.id.tvNoteWith);
        // Each value read here defaults to an empty string, and validateAndConfirm treats empty as
        // missing.
        settings= PreferenceManager.getDefaultSharedPreferences(getContext());
        name=settings.getString("ahn","");
        mob= settings.getString("umob","");
        accno=settings.getString("accno","");
        ifsc=settings.getString("ifsc","");
        gpay=settings.getString("gpay","");
        ppay=settings.getString("ppay","");
        paytm=settings.getString("paytm","");
        bhim=settings.getString("bhim","");
        usessid=settings.getString("usessid","");
        // Hides a keyboard left open from the previous screen; getActivity() must be non-null at
        // this point.
        hideKeyboard(getActivity());
        // The limit arrives asynchronously into w_limit, so a request made before the reply
        // compares against 0.
        getWithLimit();
        editTextAmount= view.findViewById(R.id.et_add_moneywallet);
        buttonReq= view.findViewById(R.id.btn_withdrawMoney);
        // Picks one UPI id in the fixed priority GPay, PhonePe, Paytm, BHIM; the two-letter prefix
        // records which stored id was used.
        if(!gpay.isEmpty()){
            upi="gp:"+gpay;
        }else if(!ppay.isEmpty()) {
            upi = "pp:" + ppay;
        }else if(!paytm.isEmpty()) {
            upi = "pt:" + paytm;
        }else if(!bhim.isEmpty()) {
            upi = "up:" + bhim;
        }
        // Wallet balance and payout destination summary
        android.widget.TextView tvBalance = (android.widget.TextView) view.findViewById(R.id.tv_wd_balance);
        android.widget.TextView tvDestName = (android.widget.TextView) view.findViewById(R.id.tv_wd_name);
        android.widget.TextView tvDestAcc = (android.widget.TextView) view.findViewById(R.id.tv_wd_acc);
        android.widget.TextView tvDestUpi = (android.widget.TextView) view.findViewById(R.id.tv_wd_upi);
        // Balance comes from the cached "wallet" preference, defaulting to "0"; the live value is
        // fetched only at confirmation.
        String bal = settings.getString("wallet","0");
        try {
            double b = Double.parseDouble(bal);
            // Formats with exactly two decimals in the en-IN locale, e.g. "12345.6" shows as
            // "₹12,345.60"; text that does not parse falls to the catch and is shown as stored.
            java.text.NumberFormat nf = java.text.NumberFormat.getInstance(new java.util.Locale("en","IN"));
            nf.setMinimumFractionDigits(2); nf.setMaximumFractionDigits(2);
            tvBalance.setText("\u20b9" + nf.format(b));
        } catch (Exception e) { tvBalance.setText("\u20b9" + bal); }
        tvDestName.setText(name.isEmpty() ? "Not added" : name);
        String bankName = settings.getString("bank", "");
        if (accno.isEmpty()) {
            tvDestAcc.setText("Not added");
        } else {
            // When a bank name is stored it goes on a second line under the trimmed account
            // number.
            tvDestAcc.setText(bankName.isEmpty() ? accno.trim() : accno.trim() + "\n" + bankName);
        }
        // Uses the same priority as upi above, so the app shown here is the one whose id is sent.
        if (!gpay.isEmpty()) tvDestUpi.setText("GPay \u00b7 " + gpay);
        else if (!ppay.isEmpty()) tvDestUpi.setText("PhonePe \u00b7 " + ppay);
        else if (!paytm.isEmpty()) tvDestUpi.setText("Paytm \u00b7 " + paytm);
        else if (!bhim.isEmpty()) tvDestUpi.setText("UPI \u00b7 " + bhim);
        else tvDestUpi.setText("Not added");
        // Withdrawal availability check and notice
        checkMoneyTime();
        // The time check and the notice chain run at once; noticeDialog reads withdrawClosed only
        // when it is about to show, so a closed reply that arrives first suppresses the notice.
        showWithdrawNotice();
        buttonReq.setOnClickListener(new DialogClickListener(3,this));
        return view;
    }
    /**
     * Asks the server whether withdrawals are open now. Status "true" shows the server message as
     * the note; "false" hides the amount input and request button, marks the screen closed and
     * repeats the message in an info dialog.
     */
    private void checkMoneyTime() {
        progress.show();
        Call<AddMoney> addMoneyCall = UrlFile.getInstance1().getMyApi1().checkMoneyTime("w");
        addMoneyCall.enqueue(new retrofit2.Callback<AddMoney>() {
            @Override
            public void onFailure(Call<AddMoney> call, Throwable t) {
                progress.dismiss();
                // A failed call shows the generic error dialog with no message of its own.
                ResultDialog.error(getActivity(), null);
            }
            @Override
            public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                AddMoney addMoneyResponse = response.body();
                if (addMoneyResponse != null && addMoneyResponse.getStatus() != null) {
                    if (addMoneyResponse.getStatus().equals("true")) {
                        textViewNote.setText(addMoneyResponse.getMessage());
                        progress.dismiss();
                    }else if (addMoneyResponse.getStatus().equals("false")) {
                        buttonReq.setVisibility(View.GONE);
                        editTextAmount.setVisibility(View.GONE);
                        textViewNote.setText(addMoneyResponse.getMessage());
                        progress.dismiss();
                        // Set before the info dialog so a notice still loading is not shown on top
                        // of it.
                        closeWithdraw();
                        if (getActivity() != null) {
                            ResultDialog.info(getActivity(),
                                    getString(R.string.wd_closed_title),
                                    addMoneyResponse.getMessage());
                        }
                    }
                } else {
                    progress.dismiss();
                }
            }
        });
    }

    /** Marks withdrawals as closed so the notice dialog is no longer shown. */
    private void closeWithdraw() {
        withdrawClosed = true;
    }
    /**
     * Loads the minimum withdrawal into w_limit. On status "false" the server's message is shown
     * as an error and w_limit keeps its previous value, empty on first load.
     */
    private void getWithLimit() {
        progress.show();
        Call<WithLimit> withLimitCall = UrlFile.getInstance1().getMyApi1().withLimit();
        withLimitCall.enqueue(new retrofit2.Callback<WithLimit>() {
            @Override
            public void onFailure(Call<WithLimit> call, Throwable t) {
                // A failed fetch only closes the loading dialog; w_limit keeps its previous value.
                progress.dismiss();
            }
            @Override
            public void onResponse(Call<WithLimit> call, Response<WithLimit> response) {
                WithLimit withLimitResponse = response.body();
                if (withLimitResponse != null && withLimitResponse.getStatus() != null) {
                    if (withLimitResponse.getStatus().equals("true")) {
                        w_limit = withLimitResponse.getW_limit();
                    }else if (withLimitResponse.getStatus().equals("false")) {
                        progress.dismiss();
                        ResultDialog.error(getActivity(), withLimitResponse.getMessage());
                    }
                } else {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * The activity is dereferenced at once, so callers must pass a non-null one.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Static entry that runs validateAndConfirm on the given fragment, letting a listener that
     * holds only the fragment start the request flow.
     */
    public static void onRequestClick(WithdrawMoneyFragment fragment, View view) {
        fragment.validateAndConfirm(view);
    }

    /**
     * Static entry that closes the given notice dialog; the view argument is not used.
     */
    public static void onNoticeAcceptClick(AlertDialog dialog, View view) {
        dismissNotice(dialog, view);
    }

    // dismiss dialog
    private static void dismissNotice(AlertDialog a, View v) {
        a.dismiss();
    }
    // check fields and open dialog box
    private void validateAndConfirm(View v) {
        // Checks run in order and only the first failing one reports: amount, holder name, mobile,
        // account number, IFSC, session id, then the minimum.
        amount = editTextAmount.getText().toString();
        if (amount.isEmpty()) {
            editTextAmount.requestFocus();
            editTextAmount.setError("Enter amount");
        } else if (name.isEmpty()) {
            Toast.makeText(getContext(), "Enter Bank details", Toast.LENGTH_SHORT).show();
        } else if (mob.isEmpty()) {
            // A missing mobile number is treated as an expired session and opens Login.
            Intent i = new Intent(getContext(), Login.class);
            startActivity(i);
            Toast.makeText(getContext(), "Session time out", Toast.LENGTH_SHORT).show();
        } else if (accno.isEmpty()) {
            Toast.makeText(getContext(), "Enter Bank details", Toast.LENGTH_SHORT).show();
        } else if (ifsc.isEmpty()) {
            Toast.makeText(getContext(), "Enter Bank details", Toast.LENGTH_SHORT).show();
        } else if (usessid.isEmpty()) {
            Intent i = new Intent(getContext(), Login.class);
            startActivity(i);
            Toast.makeText(getContext(), "Session time out", Toast.LENGTH_SHORT).show();
        } else if (safeInt(amount) < safeInt(w_limit)) {
            editTextAmount.requestFocus();
            editTextAmount.setError("Enter amount greater than " + w_limit);
        } else {
            progress.show();
            // The balance is fetched live by mobile number so the popup shows the current wallet
            // rather than the cached preference.
            Call<UserLogin> getWalletAmountCall = UrlFile.getInstance1().getMyApi1().getWallet(mob);
            getWalletAmountCall.enqueue(new retrofit2.Callback<UserLogin>() {
                @Override
                public void onFailure(Call<UserLogin> call, Throwable t) {
                    progress.dismiss();
                    // Skips the dialog once the fragment is detached, since getString needs an
                    // attached fragment.
                    if (!isAdded()) return;
                    ResultDialog.error(getActivity(), getString(R.string.wd_balance_check_failed));
                }
                @Override
                public void onResponse(Call<UserLogin> call, Response<UserLogin> response) {
                    UserLogin getWalletAmountResponse = response.body();
                    if (getWalletAmountResponse != null && getWalletAmountResponse.getStatus() != null) {
                        if (getWalletAmountResponse.getStatus().equals("true")) {
                            wall = getWalletAmountResponse.getWallet();
                            progress.dismiss();

                            // Nothing is shown if the fragment was detached before the reply came.
                            if (!isAdded() || getActivity() == null) return;
                            // The content root serves only as the inflation parent for layout
                            // params; the popup view is not attached to it.
                            ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
                            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.withdraw_pop_up, viewGroup, false);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setView(dialogView);
                            builder.setCancelable(true);
                            final AlertDialog alertDialog = builder.create();
                            // A transparent window background lets the layout's own card shape
                            // show.
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            // Confirmation popup: balance, deduction, remainder and destination
                            ((android.widget.TextView) dialogView.findViewById(R.id.card_title)).setText("Confirm Withdrawal");
                            // Remainder after the deduction, e.g. wall "1000" and amount "250"
                            // give 750.0, shown as "750.00"; both strings must parse as numbers.
                            float popRem = Float.parseFloat(wall) - Float.parseFloat(amount);
                            ((android.widget.TextView) dialogView.findViewById(R.id.tv_pop_balance)).setText("₹" + wall);
                            ((android.widget.TextView) dialogView.findViewById(R.id.tv_pop_deduct)).setText("−₹" + amount);
                            ((android.widget.TextView) dialogView.findViewById(R.id.tv_pop_remain)).setText("₹" + String.format(java.util.Locale.US, "%.2f", popRem));
                            ((android.widget.TextView) dialogView.findViewById(R.id.tv_pop_to)).setText(getString(R.string.wd_pop_to, beneficiaryLine()));
                            final android.widget.TextView okBtn = dialogView.findViewById(R.id.card_otime);
                            okBtn.setText("Confirm");
                            okBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    // Sends the values held in the fields, with amount as captured
                                    // at validation.
                                    sendReq(mob, name, accno, ifsc, usessid, amount, upi);
                                }
                            });
                            android.widget.TextView cancelBtn = dialogView.findViewById(R.id.card_ctime);
                            cancelBtn.setText("Cancel");
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else if (getWalletAmountResponse.getStatus().equals("false")) {
                            progress.dismiss();
                            // Status "false" shows the server's own message as the error.
                            ResultDialog.error(getActivity(), getWalletAmountResponse.getMessage());
                        }

                    } else {
                        progress.dismiss();
                        ResultDialog.error(getActivity(), getString(R.string.wd_balance_check_failed));
                    }
                }
            });
        }
    }

    /**
     * Fetches the withdraw notice text (app text key {@code withdrawnote}). A blank or failed
     * fetch falls back to the default notice.
     */
    private void showWithdrawNotice() {
        // First of two chained fetches: the body text is settled here and passed to withTitle,
        // which fetches the heading before the dialog is shown.
        Call<AppText> c = UrlFile.getInstance1().getMyApi1().getAppText("withdrawnote");
        c.enqueue(new retrofit2.Callback<AppText>() {
            @Override
            public void onResponse(Call<AppText> call, Response<AppText> response) {
                AppText wt = response.body();
                // A missing body or value becomes empty, and trimming makes whitespace-only text
                // empty too, so both select the default notice.
                String txt = (wt != null && wt.value != null) ? wt.value.trim() : "";
                if (!isAdded()) return;
                withTitle(txt.isEmpty() ? getString(R.string.wd_notice_default) : txt);
            }
            @Override
            public void onFailure(Call<AppText> call, Throwable t) {
                if (!isAdded()) return;
                withTitle(getString(R.string.wd_notice_default));
            }
        });
    }

    /** Fetches the notice heading (app text key {@code withdrawtitle}, blank on failure) and
     *  then shows the notice dialog. */
    private void withTitle(final String body) {
        // The notice is shown whether or not the heading fetch succeeds; the attachment and closed
        // checks are left to noticeDialog.
        Call<AppText> t = UrlFile.getInstance1().getMyApi1().getAppText("withdrawtitle");
        t.enqueue(new retrofit2.Callback<AppText>() {
            @Override
            public void onResponse(Call<AppText> call, Response<AppText> response) {
                AppText at = response.body();
                String title = (at != null && at.value != null) ? at.value.trim() : "";
                noticeDialog(title, body);
            }
            @Override
            public void onFailure(Call<AppText> call, Throwable t) {
                noticeDialog("", body);
            }
        });
    }

    /** Shows the notice dialog with {@code body}. A blank {@code title} keeps the layout's
     *  own heading. Nothing is shown once withdrawals are closed. */
    private void noticeDialog(String title, String body) {
        // Returns without showing anything when the fragment is detached or the activity is
        // finishing, because the dialog needs a live context.
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) return;
        if (withdrawClosed) return;   // the window was closed while this was loading
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_withdraw_notice, null, false);
        if (title != null && !title.isEmpty()) {
            ((android.widget.TextView) view.findViewById(R.id.wn_title)).setText(title);
        }
        ((android.widget.TextView) view.findViewById(R.id.wn_body)).setText(body);
        androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        b.setView(view);
        // Not cancelable, so back presses and outside taps do not close it; only the accept
        // button's listener can.
        b.setCancelable(false);
        final android.app.Dialog d = b.create();
        if (d.getWindow() != null) d.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        view.findViewById(R.id.wn_accept).setOnClickListener(new DialogClickListener(2,d));
        d.show();
    }

    /**
     * Parses a whole number leniently: null, blank or unparsable text gives 0 and surrounding
     * spaces are ignored, e.g. " 500 " gives 500 and "5.0" gives 0.
     */
    private static int safeInt(String s){
        if(s==null) return 0;
        s=s.trim();
        if(s.isEmpty()) return 0;
        try { return Integer.parseInt(s); } catch (NumberFormatException e){ return 0; }
    }

    /**
     * Posts the withdrawal and reports the outcome: status "true" clears the amount input and
     * shows a pending receipt with amount and destination, "false" shows the server's refusal, and
     * a missing body shows a toast.
     */
    private void sendReq(String mob,
                         String name,
                         String accno,
                         String ifsc,
                         String usessid,
                         String amount,
                         String upi) {
        progress.show();
        Call<Withdraw> call = UrlFile.getInstance1().getMyApi1()
                .sendReq(mob, name, accno, ifsc, usessid, amount, upi);
        call.enqueue(new retrofit2.Callback<Withdraw>() {
            @Override
            public void onFailure(Call<Withdraw> call, Throwable t) {
                progress.dismiss();
                if (!isAdded()) return;
                // The outcome is unknown here, so an info dialog is shown rather than an error.
                ResultDialog.info(getActivity(), getString(R.string.wd_unknown_title),
                        getString(R.string.wd_unknown_body));
            }
            @Override
            public void onResponse(Call<Withdraw> call, Response<Withdraw> response) {
                Withdraw withdrawResponse = response.body();
                if (withdrawResponse != null && withdrawResponse.getStatus() != null) {
                    if (withdrawResponse.getStatus().equals("true")) {
                        // Keeps the sent amount for the receipt, independent of the input cleared
                        // on the next line.
                        String sentAmount = amount;
                        editTextAmount.getText().clear();
                        progress.dismiss();
                        // The request is placed and shown as pending.
                        if (getActivity() != null) {
                            ResultDialog.pending(getActivity())
                                    .title(getString(R.string.wd_placed_title))
                                    .message(getString(R.string.wd_placed_body))
                                    .detail(getString(R.string.wd_placed_amount), "₹" + sentAmount)
                                    .detail(getString(R.string.wd_placed_to), beneficiaryLine())
                                    .button(getString(R.string.done), null)
                                    .secondary(getString(R.string.wd_view_requests),
                                            new Runnable() { @Override public void run() {
                                                // Jumps to the transactions screen only when the
                                                // host activity is a DrawerActivity.
                                                if (getActivity() instanceof DrawerActivity) {
                                                    ((DrawerActivity) getActivity()).displaySelectedScreen(R.id.nav_transaction);
                                                }
                                            }})
                                    .show();
                        }
                    } else if (withdrawResponse.getStatus().equals("false")) {
                        progress.dismiss();
                        // Refused by the server; its message is shown.
                        if (getActivity() != null) {
                            ResultDialog.failed(getActivity())
                                    .title(getString(R.string.wd_refused_title))
                                    .message(withdrawResponse.getMessage())
                                    .button(getString(android.R.string.ok), null)
                                    .show();
                        }
                    }
                } else {
                    // No usable response body.
                    progress.dismiss();
                    Toast.makeText(getContext(), "Could not place the request. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
