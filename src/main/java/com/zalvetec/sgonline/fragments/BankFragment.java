/*
 * Lets the user view and change a saved bank account and one payout method, kept in default
 * SharedPreferences. pos switches between view mode (0, button reads Edit) and edit mode (1,
 * button reads Save). The first press of buttonSave snapshots the o* fields and unlocks the
 * inputs. The second press validates them with BankRules, requests an OTP through beginBankOtp and
 * opens the OTP sheet, whose code getIFSC sends along with the details. Editing the IFSC disables
 * Save until IfscVerifyClickListener looks up a bank name, and every text change, method pick or
 * save-state change repaints the summary card through paintHero.
 */
package com.zalvetec.sgonline.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvetec.sgonline.BankRules;
import com.zalvetec.sgonline.LoadingDialog;
import com.zalvetec.sgonline.R;
import com.zalvetec.sgonline.ResultDialog;
import com.zalvetec.sgonline.adapters.AdapterBankHistory;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.AddMoney;
import com.zalvetec.sgonline.api.response.BankHistory;
import com.zalvetec.sgonline.api.response.IFSC;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import retrofit2.Response;
import retrofit2.Call;

public class BankFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * paintHero treats the tick's visibility as one half of the verified state, so showing or
     * hiding it changes the card badge.
     */
    ImageView imageViewVerify;
    View view;
    private View heroCard;
    private TextView tvEditHint;
    ProgressDialog progress;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    EditText editTextAhn, editTextaccno, editTextifsc, editTextGpay, editTextBhim, editTextPpay, editTextPaytm;

    Button buttonSave ,buttonVerify;
    TextView	 textViewbankname;
    private TextView heroBank,heroAcc,heroName,heroIfsc,heroVerified,heroUpiText;
    private ImageView heroUpiIcon;
    private View heroUpiChip;
    /**
     * Snapshot of the inputs taken by onSaveClick on the second press; onOtpVerifyClick later
     * sends these values, not the live field contents.
     */
    String mob,ahn ,accno ,ifsc,   bank ;
    private Button buttonCancel;
    /**
     * Method values read from preferences in onCreateView, used only to pick which method starts
     * selected.
     */
    String shgpay ,shppay, shbhim, shpaytm ;
    /**
     * Validated method values filled by onSaveClick for the selected method only.
     */
    String  gpay ,ppay, bhim, paytm ;
    /**
     * 0 means view mode and 1 means edit mode; the IFSC watcher and the edit hint in enableSave
     * act only when it is 1.
     */
    int pos=0;
    /**
     * Values captured on entering edit mode so that cancelEdit can put every field and the method
     * selection back.
     */
    private String oAhn = "", oAcc = "", oIfsc = "", oBank = "", oGpay = "", oPpay = "", oPaytm = "", oBhim = "";
    private int oMethod = 0;
    /**
     * Last verified state painted, so the badge animation plays only on the change from unverified
     * to verified.
     */
    private boolean heroVerifiedShown = false;
    /**
     * The resend countdown for the OTP sheet; only one runs at a time, and it is cancelled on
     * dismiss and in onDestroyView.
     */
    private CountDownTimer otpResendTimer;
    /**
     * Parallel arrays in which index i belongs to method i + 1.
     */
    private View[] methodTiles, methodTicks;
    /**
     * Set by beginBankOtp; getIFSC reads the kind to decide which of the four method keys receives
     * the value.
     */
    String pendingUpiKind = "", pendingUpiValue = "";
    /**
     * 0 means no method, and 1 to 4 match the gpay, ppay, paytm and bhim fields in that order.
     */
    private int selectedMethod = 0;

    /**
     * Kept so that getIFSC can close the sheet after a successful save.
     */
    Dialog otpDialog;
    boolean valb;

    /**
     * Builds the summary card from the current inputs rather than from preferences, so it reflects
     * unsaved edits. It returns early while any required view is still unbound.
     */
    @SuppressLint("SetTextI18n")
    private void paintHero() {
        if (heroBank == null || editTextAhn == null || editTextaccno == null || editTextifsc == null || textViewbankname == null) return;
        Resources res = heroBank.getResources();


        String bn = textViewbankname.getText() == null ? "" : textViewbankname.getText().toString().trim();
        // Placeholder texts such as "Bank Name", "Invalid IFSC CODE" or the bank_name string count
        // as no bank, so only a looked-up name is shown.
        boolean bankKnown = !bn.isEmpty() && !bn.equals("Bank Name") && !bn.equals("Invalid IFSC CODE") && !bn.equals(res.getString(R.string.bank_name));
        heroBank.setText(bankKnown ? bn : res.getString(R.string.bank_hero_bank_empty));


        // Non-digits are removed first: "1234 5678 90" becomes "1234567890", and the mask receives
        // "7890". Fewer than four digits shows the empty text instead.
        String accDigits = editTextaccno.getText().toString().replaceAll("[^0-9]", "");
        // Only the last four digits of the account number are shown
        heroAcc.setText(accDigits.length() >= 4
                ? res.getString(R.string.bank_hero_acc_mask, accDigits.substring(accDigits.length() - 4))
                : res.getString(R.string.bank_hero_acc_empty));


        String name = util.TextInputs.textOf(editTextAhn);
        heroName.setText(name.isEmpty() ? res.getString(R.string.bank_hero_name_empty) : name);


        String ifsc = util.TextInputs.textOf(editTextifsc);
        heroIfsc.setText(ifsc.isEmpty() ? res.getString(R.string.bank_hero_ifsc_empty) : "IFSC " + ifsc);

        if (heroUpiChip != null && heroUpiIcon != null && heroUpiText != null) {
            String upiLabel;
            int upiDrawable;
            // Any value outside 1 to 4, including 0, gives the "none" label; upiDrawable 0 then
            // marks that no icon is shown.
            switch (selectedMethod) {
                case 1: upiLabel = "GPay"; upiDrawable = R.drawable.ic_google_pay_or_tez; break;
                case 2: upiLabel = "PhonePe"; upiDrawable = R.drawable.ic_phonepe; break;
                case 3: upiLabel = "Paytm"; upiDrawable = R.drawable.ic_paytm; break;
                case 4: upiLabel = "UPI ID"; upiDrawable = R.drawable.bhim_upi_icon; break;
                default: upiLabel = res.getString(R.string.bank_hero_upi_none); upiDrawable = 0; break;
            }

            if (upiDrawable == 0) heroUpiIcon.setVisibility(View.GONE);
            else { heroUpiIcon.setVisibility(View.VISIBLE); heroUpiIcon.setImageResource(upiDrawable); }
            heroUpiText.setText(upiLabel);
        }


        // Verified needs both a real bank name and a visible tick; either one alone keeps the
        // badge hidden.
        boolean nowVerified = bankKnown && imageViewVerify != null
                && imageViewVerify.getVisibility() == View.VISIBLE;
        if (heroVerified != null) {
            // The badge pops in only on the change from unverified to verified; staying verified
            // leaves it untouched.
            if (nowVerified && !heroVerifiedShown) { heroVerified.setVisibility(View.VISIBLE); popIn(heroVerified); }
            else if (!nowVerified) { heroVerified.setVisibility(View.GONE); }
        }
        heroVerifiedShown = nowVerified;
    }


    /**
     * If the animator fails to load, the error is swallowed, and the badge stays visible without
     * animation.
     */
    private void popIn(View v) {
        try {
            Animator a = AnimatorInflater.loadAnimator(v.getContext(), R.animator.pill_pop);
            a.setTarget(v); a.start();
        } catch (Exception ignored) {}
    }


    /**
     * A disabled Save is dimmed to 0.45 alpha. The edit hint shows only in edit mode while Save is
     * disabled, which is the state left after the IFSC changes. The card is repainted because
     * verification may have changed with it.
     */
    void enableSave(boolean enabled) {
        buttonSave.setEnabled(enabled);
        buttonSave.setAlpha(enabled ? 1f : 0.45f);
        if (tvEditHint != null) {

            tvEditHint.setVisibility(pos == 1 && !enabled ? View.VISIBLE : View.GONE);
        }
        paintHero();
    }


    /**
     * Highlights tile which - 1 and shows only that method's input; which 0 clears all four tiles
     * and hides every method input. Text in the hidden inputs is kept.
     */
    private void selectMethod(int which) {
        selectedMethod = which;
        for (int i = 0; i < methodTiles.length; i++) {
            boolean sel = (i + 1) == which;
            methodTiles[i].setBackgroundResource(sel ? R.drawable.bg_method_on : R.drawable.bg_method_off);
            methodTicks[i].setVisibility(sel ? View.VISIBLE : View.INVISIBLE);
        }
        editTextGpay.setVisibility(which == 1 ? View.VISIBLE : View.GONE);
        editTextPpay.setVisibility(which == 2 ? View.VISIBLE : View.GONE);
        editTextPaytm.setVisibility(which == 3 ? View.VISIBLE : View.GONE);
        editTextBhim.setVisibility(which == 4 ? View.VISIBLE : View.GONE);
        paintHero();
    }


    /**
     * The account card starts at once and the method card 60 ms later (i * 60); a missing card is
     * skipped, and animation errors are ignored.
     */
    private void playEditIntro() {
        if (view == null) return;
        try {
            View[] cards = {
                    view.findViewById(R.id.card_account),
                    view.findViewById(R.id.card_method)
            };
            for (int i = 0; i < cards.length; i++) {
                if (cards[i] == null) continue;
                Animation a = AnimationUtils.loadAnimation(view.getContext(), R.anim.bank_field_rise);
                a.setStartOffset(i * 60L);
                cards[i].startAnimation(a);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Disabled tiles are also made unclickable and drawn at half alpha; nothing happens before
     * bindMethodPicker has built the arrays.
     */
    private void setMethodPickerEnabled(boolean enabled) {
        if (methodTiles == null) return;
        for (View t : methodTiles) {
            t.setEnabled(enabled);
            t.setClickable(enabled);
            t.setAlpha(enabled ? 1f : 0.5f);
        }
    }


    /**
     * Builds a bottom sheet with four one-digit boxes. OtpTextWatcher moves focus forward and
     * presses Verify once the last box is filled, while the key listener below moves backward.
     * Nothing is shown if the fragment has no activity or context.
     */
    private void showBankOtpDialog() {
        if (getActivity() == null || getContext() == null) return;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        android.view.View dv = inflater.inflate(R.layout.dialog_bank_otp, null, false);

        TextView sub    = dv.findViewById(R.id.tv_otp_sub);
        final EditText[] otpBoxes = new EditText[] {
                dv.findViewById(R.id.et_otp_1), dv.findViewById(R.id.et_otp_2),
                dv.findViewById(R.id.et_otp_3), dv.findViewById(R.id.et_otp_4) };
        final Button verify = dv.findViewById(R.id.btn_otp_verify);
        final TextView resend   = dv.findViewById(R.id.btn_otp_resend);
        TextView cancel   = dv.findViewById(R.id.btn_otp_cancel);

        String m = mob;
        // Only the last four digits stay visible: "9876543210" becomes six bullets followed by
        // "3210". A number shorter than four characters is shown unmasked.
        if (m != null && m.length() >= 4) m = "\u2022\u2022\u2022\u2022\u2022\u2022" + m.substring(m.length() - 4);
        sub.setText(getString(R.string.bank_otp_sent_to, m));

        for (int i = 0; i < 4; i++) {
            final int idx = i;
            otpBoxes[i].addTextChangedListener(new OtpTextWatcher(this, idx, otpBoxes, verify));
            // Backspace in an already empty box changes no text, so no watcher fires; this
            // listener catches it and clears and focuses the previous box instead.
            otpBoxes[i].setOnKeyListener((v, keyCode, ev) -> {
                if (keyCode == KeyEvent.KEYCODE_DEL && ev.getAction() == KeyEvent.ACTION_DOWN
                        && otpBoxes[idx].getText().length() == 0 && idx > 0) {
                    otpBoxes[idx - 1].requestFocus();
                    otpBoxes[idx - 1].setText("");
                    return true;
                }
                return false;
            });
        }
        otpBoxes[0].requestFocus();

        Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(dv);
        // Stored so getIFSC can dismiss the sheet once the save succeeds.
        otpDialog = d;

        verify.setOnClickListener(v -> onOtpVerifyClick(this, otpBoxes, v));

        resend.setOnClickListener(v -> resendOtp(this, resend, v));
        cancel.setOnClickListener(v -> dismissDialog(d, v));

        // Resend is disabled for 30 seconds from the moment the sheet opens. Dismissing the sheet
        // stops the timer so it no longer updates the sheet's view.
        armResendCountdown(resend);
        d.setOnDismissListener(dd -> cancelResendCountdown());

        Window w = d.getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setGravity(Gravity.BOTTOM);
            w.setWindowAnimations(R.style.PaySheetAnim);
            // The keyboard is forced open while the window keeps its size; the insets listener
            // below pads the content instead.
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

            // With the decor not fitting system windows, the sheet receives keyboard and
            // navigation insets itself, and applyInsetPadding lifts its bottom by the larger of
            // the two.
            WindowCompat.setDecorFitsSystemWindows(w, false);

            ViewCompat.setOnApplyWindowInsetsListener(dv, BankFragment::applyInsetPadding);
            ViewCompat.requestApplyInsets(dv);
        }
        d.show();
    }


    /**
     * Records the method kind and value for getIFSC, then asks the server to send an OTP to the
     * mobile stored under "umob". With no mobile stored, an error is shown and no request is made.
     */
    private void beginBankOtp(String kind, String accountValue) {
        pendingUpiKind = kind;
        pendingUpiValue = accountValue;
        mob = settings.getString("umob", "");
        if (mob == null || mob.isEmpty()) {
            ResultDialog.error(getActivity(), getString(R.string.bank_otp_title), getString(R.string.bank_no_mobile));
            return;
        }
        progress.show();
        UrlFile.getInstance1().getMyApi1().sendBankOtp(mob).enqueue(new retrofit2.Callback<AddMoney>() {
            @Override
            public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                // The loading dialog is dismissed before the isAdded check so it is not left on
                // screen after the fragment is detached.
                progress.dismiss();
                if (!isAdded()) return;
                AddMoney r = response.body();
                // Only a body whose status is exactly "true" opens the OTP sheet. Otherwise the
                // server message is shown, or bank_otp_failed when there is none.
                if (r != null && "true".equals(r.getStatus())) {
                    showBankOtpDialog();
                    return;
                }
                ResultDialog.error(getActivity(), getString(R.string.bank_otp_title),
                        (r != null && r.getMessage() != null) ? r.getMessage() : getString(R.string.bank_otp_failed));
            }
            @Override
            public void onFailure(Call<AddMoney> call, Throwable t) {
                progress.dismiss();
                if (!isAdded()) return;
                ResultDialog.error(getActivity(), getString(R.string.bank_otp_title), t.getMessage());
            }
        });
    }



    /**
     * Nothing is set up here; all views and preferences are bound in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Binds the views, restores the saved details in view mode and starts the history load. The
     * summary card is bound first because later steps call paintHero.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_bank, container, false);
        bindHero(view);
        keepActionBarAboveKeyboard(view);
        settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = settings.edit();

        editTextAhn = view.findViewById(R.id.editText_ahna);
        editTextaccno = view.findViewById(R.id.editText_account_no);

        editTextifsc = view.findViewById(R.id.editText_ifsc);
        textViewbankname = view.findViewById(R.id.ifscBank);
        buttonSave = view.findViewById(R.id.button_save_ac);
        buttonCancel = view.findViewById(R.id.button_cancel_ac);
        tvEditHint = view.findViewById(R.id.tv_bank_edit_hint);
        buttonCancel.setOnClickListener(v -> onCancelClick(this, v));
        // In edit mode, any change to the IFSC cancels the earlier verification: Verify reappears,
        // the tick hides and Save is disabled until a new lookup. The pos and enabled checks keep
        // the programmatic setText during setup from triggering this.
        editTextifsc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (pos == 1 && editTextifsc.isEnabled()) {
                    buttonVerify.setVisibility(View.VISIBLE);
                    imageViewVerify.setVisibility(View.GONE);
                    enableSave(false);
                }
            }
        });
        // The four method inputs start hidden; selectMethod reveals the one that is chosen.
        editTextGpay = view.findViewById(R.id.editText_gpay);
        editTextGpay.setVisibility(View.GONE);
        editTextPpay  = view.findViewById(R.id.editText_ppay);
        editTextPpay.setVisibility(View.GONE);
        editTextPaytm = view.findViewById(R.id.editText_paytm);
        editTextPaytm.setVisibility(View.GONE);
        editTextBhim = view.findViewById(R.id.editText_bhim);
        editTextBhim.setVisibility(View.GONE);
        // Must run after the four method inputs are found, because its selectMethod(0) call
        // changes their visibility.
        bindMethodPicker(view);
        imageViewVerify = view.findViewById(R.id.iv_verify_ifsc);




        // BankRules filters limit typing as it happens: up to 18 account digits, 10 digits for
        // each of the three phone-based methods, and rules for name, IFSC and UPI.
        editTextAhn.setFilters(BankRules.name());
        editTextifsc.setFilters(BankRules.ifsc());
        editTextaccno.setFilters(BankRules.digits(18));
        editTextGpay.setFilters(BankRules.digits(10));
        editTextPpay.setFilters(BankRules.digits(10));
        editTextPaytm.setFilters(BankRules.digits(10));
        editTextBhim.setFilters(BankRules.upi());



        buttonVerify = view.findViewById(R.id.btn_verify_ifsc);



        progress = new LoadingDialog(this.getContext());
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false);

        shgpay = settings.getString("gpay", "");
        shppay = settings.getString("ppay", "");
        shpaytm = settings.getString("paytm", "");
        shbhim = settings.getString("bhim", "");
        // Only the first non-empty value in the order gpay, ppay, paytm, bhim is restored and
        // selected. getIFSC saves just one non-empty value, so at most one normally matches.
        if (!shgpay.isEmpty()) { editTextGpay.setText(shgpay); selectMethod(1); }
        else if (!shppay.isEmpty()) { editTextPpay.setText(shppay); selectMethod(2); }
        else if (!shpaytm.isEmpty()) { editTextPaytm.setText(shpaytm); selectMethod(3); }
        else if (!shbhim.isEmpty()) { editTextBhim.setText(shbhim); selectMethod(4); }
        editTextAhn.setText(settings.getString("ahn", ""));
        editTextaccno.setText(settings.getString("accno",""));


        editTextifsc.setText(settings.getString("ifsc",""));
        textViewbankname.setText(settings.getString("bank",""));
        watchForHero(editTextAhn, editTextaccno, editTextifsc, textViewbankname,
                editTextGpay, editTextPpay, editTextPaytm, editTextBhim);

        hideKeyboard(getActivity());
        buttonSave.setText("Edit");

        // The screen opens in view mode with every input and the method picker locked.
        editTextAhn.setEnabled(false);
        editTextifsc.setEnabled(false);
        editTextaccno.setEnabled(false);
        editTextGpay.setEnabled(false);
        editTextPpay.setEnabled(false);
        editTextPaytm.setEnabled(false);
        imageViewVerify.setVisibility(View.GONE);
        buttonVerify.setVisibility(View.GONE);
        editTextBhim.setEnabled(false);
        setMethodPickerEnabled(false);
        ifsc = editTextifsc.getText().toString();
        // A non-empty saved IFSC is taken as already verified, so the tick shows.
        if (!editTextifsc.getText().toString().isEmpty()) imageViewVerify.setVisibility(View.VISIBLE);

        buttonVerify.setOnClickListener(new IfscVerifyClickListener(this));
        buttonSave.setOnClickListener(v -> onSaveClick(this, v));
        paintHero();
        loadBankHistory();
        return view;
    }
    /**
     * Stops the resend countdown before the view goes away so its ticks do not touch a dead sheet.
     */
    @Override
    public void onDestroyView() {
        cancelResendCountdown();
        super.onDestroyView();
    }


    /**
     * Requests the user's bank history with the stored "umob" and "usessid" values. Entries that
     * are null or have a null accno are dropped. Three valid entries show "· 3"; no entries or a
     * failed request shows the empty view and a blank count.
     */
    private void loadBankHistory() {
        final RecyclerView rv = view.findViewById(R.id.bank_history_recycler);
        final View empty = view.findViewById(R.id.empty_bh);
        final TextView count = view.findViewById(R.id.tv_bh_count);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setNestedScrollingEnabled(false);

        String usernm = settings.getString("umob", "");
        String sessid = settings.getString("usessid", "");
        UrlFile.getInstance1().getMyApi1().getBankHis(usernm, sessid)
                .enqueue(new retrofit2.Callback<List<BankHistory>>() {
                    @Override
                    public void onResponse(Call<List<BankHistory>> call, Response<List<BankHistory>> response) {
                        if (!isAdded()) return;

                        List<BankHistory> raw = new ArrayList<>();
                        List<BankHistory> b = response.body();
                        if (b != null) {
                            for (BankHistory h : b) {
                                if (h != null && h.getAccno() != null) raw.add(h);
                            }
                        }
                        if (raw.isEmpty()) {
                            empty.setVisibility(View.VISIBLE);
                            count.setText("");
                        } else {
                            empty.setVisibility(View.GONE);
                            count.setText("· " + raw.size());
                            rv.setAdapter(new AdapterBankHistory(getContext(), raw));
                        }
                    }
                    @Override
                    public void onFailure(Call<List<BankHistory>> call, Throwable t) {
                        if (!isAdded()) return;
                        empty.setVisibility(View.VISIBLE);
                        count.setText("");
                    }
                });
    }

    /**
     * One shared watcher repaints the card after any change to the given views; null entries are
     * skipped.
     */
    private void watchForHero(TextView... tvs) {
        TextWatcher w = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int i, int c, int a) {}
            @Override public void onTextChanged(CharSequence s, int i, int b, int c) {}
            @Override public void afterTextChanged(Editable s) { paintHero(); }
        };
        for (TextView t : tvs) if (t != null) t.addTextChangedListener(w);
    }


    /**
     * Restores the snapshot taken when editing began. The IFSC setText runs while pos is still 1,
     * so the IFSC watcher hides the tick, and leaveEditMode then sets the tick again from the
     * restored text. An oMethod of 0 leaves the current selection as it is.
     */
    private void cancelEdit() {
        hideKeyboard(getActivity());
        editTextAhn.setText(oAhn);
        editTextaccno.setText(oAcc);
        editTextifsc.setText(oIfsc);
        textViewbankname.setText(oBank);
        editTextGpay.setText(oGpay);
        editTextPpay.setText(oPpay);
        editTextPaytm.setText(oPaytm);
        editTextBhim.setText(oBhim);
        if (oMethod > 0) selectMethod(oMethod);
        editTextAhn.setError(null);
        editTextaccno.setError(null);
        editTextifsc.setError(null);
        leaveEditMode();
    }


    /**
     * pos is reset before enableSave so that the edit hint is hidden. The tick is shown whenever
     * the IFSC text is non-empty.
     */
    private void leaveEditMode() {
        pos = 0;
        buttonSave.setText("Edit");
        buttonSave.setVisibility(View.VISIBLE);
        enableSave(true);
        buttonCancel.setVisibility(View.GONE);
        editTextAhn.setEnabled(false);
        editTextifsc.setEnabled(false);
        editTextaccno.setEnabled(false);
        editTextGpay.setEnabled(false);
        editTextPpay.setEnabled(false);
        editTextPaytm.setEnabled(false);
        editTextBhim.setEnabled(false);
        setMethodPickerEnabled(false);
        buttonVerify.setVisibility(View.GONE);
        imageViewVerify.setVisibility(editTextifsc.getText().toString().trim().isEmpty()
                ? View.GONE : View.VISIBLE);
        paintHero();
    }


    /**
     * The card's content is clipped to its outline.
     */
    private void bindHero(View v) {
        heroCard     = v.findViewById(R.id.hero_card);
        if (heroCard != null) { heroCard.setClipToOutline(true); }
        heroBank     = v.findViewById(R.id.hero_bank);
        heroVerified = v.findViewById(R.id.hero_verified);
        heroAcc      = v.findViewById(R.id.hero_acc);
        heroName     = v.findViewById(R.id.hero_name);
        heroIfsc     = v.findViewById(R.id.hero_ifsc);
        heroUpiChip  = v.findViewById(R.id.hero_upi_chip);
        heroUpiIcon  = v.findViewById(R.id.hero_upi_icon);
        heroUpiText  = v.findViewById(R.id.hero_upi_text);
    }

    /**
     * Tile i selects method i + 1. The picker starts with no method selected until onCreateView
     * restores a saved one.
     */
    private void bindMethodPicker(View v) {
        methodTiles = new View[] {
                v.findViewById(R.id.m_gpay),  v.findViewById(R.id.m_ppay),
                v.findViewById(R.id.m_paytm), v.findViewById(R.id.m_bhim) };
        methodTicks = new View[] {
                v.findViewById(R.id.tick_gpay),  v.findViewById(R.id.tick_ppay),
                v.findViewById(R.id.tick_paytm), v.findViewById(R.id.tick_bhim) };
        for (int i = 0; i < methodTiles.length; i++) {
            final int which = i + 1;
            methodTiles[i].setOnClickListener(tile -> onMethodPicked(this, which, tile));
        }
        selectMethod(0);
    }






    /**
     * Nothing is done with the selection.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }



    /**
     * Tile click handler that forwards to selectMethod.
     */
    public static void onMethodPicked(BankFragment f, int which, View v) {
        f.selectMethod(which);
    }


    /**
     * Cancel button handler that discards the edits through cancelEdit.
     */
    public static void onCancelClick(BankFragment fragment, android.view.View v) {
        fragment.cancelEdit();
    }

    /**
     * Joins the trimmed box texts; fewer than four characters in total shows an error and
     * refocuses the first box. The loading dialog shown here is dismissed in getIFSC's callbacks.
     * The details sent are those captured by onSaveClick, together with pendingUpiValue.
     */
    public static void onOtpVerifyClick(BankFragment fragment, EditText[] otpBoxes, android.view.View v) {
        String otp = otpBoxes[0].getText().toString().trim() + otpBoxes[1].getText().toString().trim()
                + otpBoxes[2].getText().toString().trim() + otpBoxes[3].getText().toString().trim();
        if (otp.length() < 4) {
            otpBoxes[0].requestFocus();
            ResultDialog.error(fragment.getActivity(), fragment.getString(R.string.bank_otp_title),
                    fragment.getString(R.string.bank_otp_enter));
            return;
        }
        fragment.progress.show();
        fragment.getIFSC(fragment.mob, fragment.ahn, fragment.accno, fragment.ifsc,
                fragment.pendingUpiValue, otp);
    }

    /**
     * Handles both presses of the one button. In view mode it enters edit mode. In edit mode it
     * validates and starts the OTP step, which is the only path that saves anything.
     */
    public static void onSaveClick(BankFragment fragment, View v) {
        hideKeyboard(fragment.getActivity());
        fragment.ifsc = "";
        fragment.ahn = BankRules.cleanName(fragment.editTextAhn.getText().toString());
        fragment.ifsc = util.TextInputs.textOf(fragment.editTextifsc);
        fragment.accno = util.TextInputs.textOf(fragment.editTextaccno);

        // First press: snapshot the current state for cancelEdit, then unlock every input and the
        // method picker.
        if (fragment.pos == 0) {

            fragment.oAhn = fragment.ahn; fragment.oAcc = fragment.accno; fragment.oIfsc = fragment.ifsc;
            fragment.oBank = fragment.textViewbankname.getText().toString();
            fragment.oGpay = fragment.editTextGpay.getText().toString();
            fragment.oPpay = fragment.editTextPpay.getText().toString();
            fragment.oPaytm = fragment.editTextPaytm.getText().toString();
            fragment.oBhim = fragment.editTextBhim.getText().toString();
            fragment.oMethod = fragment.selectedMethod;
            fragment.buttonSave.setText("Save");
            fragment.pos = 1;
            fragment.editTextAhn.setEnabled(true);
            fragment.editTextifsc.setEnabled(true);
            fragment.editTextaccno.setEnabled(true);
            fragment.editTextGpay.setEnabled(true);
            fragment.editTextPpay.setEnabled(true);
            fragment.editTextPaytm.setEnabled(true);
            fragment.editTextBhim.setEnabled(true);
            fragment.setMethodPickerEnabled(true);
            fragment.buttonCancel.setVisibility(View.VISIBLE);
            // The IFSC counts as verified when both it and the shown bank name are non-empty and
            // the name is not a placeholder. A saved IFSC and bank name keep Save enabled; a blank
            // or invalid bank name shows Verify and disables Save until a lookup succeeds.
            boolean ifscVerified = !(fragment.ifsc.trim().isEmpty()) && !(fragment.oBank.trim().isEmpty())
                    && !(fragment.oBank.equals("Invalid IFSC CODE")) && !(fragment.oBank.equals("Bank Name"));
            fragment.buttonVerify.setVisibility(ifscVerified ? View.GONE : View.VISIBLE);
            fragment.imageViewVerify.setVisibility(ifscVerified ? View.VISIBLE : View.GONE);
            fragment.enableSave(ifscVerified);
            fragment.playEditIntro();
            fragment.paintHero();
            fragment.editTextAhn.requestFocus();
            return;
        }


        // Checks run in order: name, then account, then IFSC, then the bank name placeholder. The
        // first failure focuses its field and stops, so only one error shows at a time.
        if (!BankRules.nameOk(fragment.ahn)) { fragment.editTextAhn.requestFocus();
            fragment.editTextAhn.setError(fragment.getString(R.string.bank_err_name)); return;
        }
        if (!BankRules.accOk(fragment.accno)) { fragment.editTextaccno.requestFocus();
            fragment.editTextaccno.setError(fragment.getString(R.string.bank_err_acc)); return;
        }
        if (!BankRules.ifscOk(fragment.ifsc)) { fragment.editTextifsc.requestFocus();
            fragment.editTextifsc.setError(fragment.getString(R.string.bank_err_ifsc)); return;
        }
        if (fragment.textViewbankname.getText().toString().equals("Invalid IFSC CODE")
                || fragment.textViewbankname.getText().toString().equals("Bank Name")) {
            fragment.editTextifsc.requestFocus();
            ResultDialog.error(fragment.getActivity(), fragment.getString(R.string.bank_ifsc_title),
                    fragment.getString(R.string.bank_ifsc_body));
            return;
        }


        // Only the selected method's input is validated and sent. With no method selected, a
        // pick-a-method error is shown and no OTP is requested.
        if (fragment.selectedMethod == 1) {
            fragment.gpay = util.TextInputs.textOf(fragment.editTextGpay);
            if (!BankRules.mobileOk(fragment.gpay)) { fragment.editTextGpay.requestFocus();
                fragment.editTextGpay.setError(fragment.getString(R.string.bank_err_mobile)); return; }
            fragment.beginBankOtp("gpay", fragment.gpay);
        } else if (fragment.selectedMethod == 2) {
            fragment.ppay = util.TextInputs.textOf(fragment.editTextPpay);
            if (!BankRules.mobileOk(fragment.ppay)) { fragment.editTextPpay.requestFocus();
                fragment.editTextPpay.setError(fragment.getString(R.string.bank_err_mobile)); return; }
            fragment.beginBankOtp("ppay", fragment.ppay);
        } else if (fragment.selectedMethod == 3) {
            fragment.paytm = util.TextInputs.textOf(fragment.editTextPaytm);
            if (!BankRules.mobileOk(fragment.paytm)) { fragment.editTextPaytm.requestFocus();
                fragment.editTextPaytm.setError(fragment.getString(R.string.bank_err_mobile)); return; }
            fragment.beginBankOtp("paytm", fragment.paytm);
        } else if (fragment.selectedMethod == 4) {
            // Lowercased with Locale.ROOT so that device-locale casing rules cannot alter the UPI
            // value.
            fragment.bhim = util.TextInputs.textOf(fragment.editTextBhim).toLowerCase(Locale.ROOT);
            if (!BankRules.upiOk(fragment.bhim)) { fragment.editTextBhim.requestFocus();
                fragment.editTextBhim.setError(fragment.getString(R.string.bank_err_upi)); return; }
            fragment.beginBankOtp("bhim", fragment.bhim);
        } else {
            ResultDialog.error(fragment.getActivity(), fragment.getString(R.string.bank_pick_title),
                    fragment.getString(R.string.bank_pick_body));
        }
    }



    /**
     * The countdown is re-armed before the request, so Resend stays disabled for 30 seconds even
     * if the request fails. On a response, the server message is shown, or bank_otp_resent when
     * there is none.
     */
    public static void resendOtp(BankFragment fragment, TextView resend, android.view.View v) {
        fragment.armResendCountdown(resend);
        fragment.progress.show();
        UrlFile.getInstance1().getMyApi1().sendBankOtp(fragment.mob).enqueue(new retrofit2.Callback<AddMoney>() {
            @Override
            public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                fragment.progress.dismiss();
                if (!fragment.isAdded()) return;
                AddMoney r = response.body();
                ResultDialog.ok(fragment.getActivity(), fragment.getString(R.string.bank_otp_title),
                        (r != null && r.getMessage() != null) ? r.getMessage() : fragment.getString(R.string.bank_otp_resent));
            }
            @Override
            public void onFailure(Call<AddMoney> call, Throwable t) {
                fragment.progress.dismiss();
                if (!fragment.isAdded()) return;
                ResultDialog.error(fragment.getActivity(), fragment.getString(R.string.bank_otp_title), t.getMessage());
            }
        });
    }


    /**
     * Any earlier timer is cancelled first so two countdowns cannot write to the same label.
     */
    private void armResendCountdown(final TextView resend) {
        cancelResendCountdown();
        resend.setEnabled(false);
        resend.setAlpha(0.45f);
        otpResendTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long ms) {
                // Rounds up to whole seconds: 29,400 ms gives 30 and "0:30", and 450 ms gives
                // "0:01". Any positive remainder therefore shows at least one second.
                long s = (ms + 999) / 1000;
                resend.setText(resend.getResources().getString(R.string.bank_otp_resend_in,
                        String.format(Locale.US, "0:%02d", s)));
            }

            @Override
            public void onFinish() {
                resend.setText(R.string.resend_code);
                resend.setEnabled(true);
                resend.setAlpha(1f);
            }
        }.start();
    }

    /**
     * Safe to call repeatedly; the null check and reset make a second call do nothing.
     */
    private void cancelResendCountdown() {
        if (otpResendTimer != null) { otpResendTimer.cancel(); otpResendTimer = null; }
    }

    /**
     * Closes the given dialog; the clicked view is not used.
     */
    public static void dismissDialog(Dialog dialog, android.view.View v) { dialog.dismiss(); }

    /**
     * Uses the window token of the focused view; when nothing has focus, a new detached View is
     * used so the call can still be made.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View vif = activity.getCurrentFocus();
        if (vif == null) vif = new View(activity);
        inputMethodManager.hideSoftInputFromWindow(vif.getWindowToken(), 0);
    }

    /**
     * Pads the fragment root so its bottom bar stays above the keyboard.
     */
    private void keepActionBarAboveKeyboard(View root) {
        ViewCompat.setOnApplyWindowInsetsListener(root, BankFragment::applyBottomInsetPadding);
        ViewCompat.requestApplyInsets(root);
    }

    // Pads the bottom by the part of the keyboard inset that exceeds the navigation bar
    public static WindowInsetsCompat applyBottomInsetPadding(View v, WindowInsetsCompat insets) {
        int ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        int sys = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        // Keyboard open with ime 900 and nav bar 120 gives padding 780, since the navigation bar
        // area is already covered; keyboard closed gives max(0, -120) = 0.
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), Math.max(0, ime - sys));
        return insets;
    }

    // Pads the bottom by the larger of the keyboard and navigation bar insets
    public static WindowInsetsCompat applyInsetPadding(View v, WindowInsetsCompat insets) {
        // Keyboard open with ime 900 and nav bar 120 gives 900; keyboard closed gives 120, so the
        // sheet clears the navigation bar.
        int b = Math.max(insets.getInsets(WindowInsetsCompat.Type.ime()).bottom, insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), b);
        return insets;
    }

    /**
     * Removes disallowed characters instead of rejecting the whole insertion. Returning null keeps
     * the source unchanged when every character is allowed. Pasting "Ann-Marie 2" inserts
     * "AnnMarie ".
     */
    public static InputFilter getEditTextFilterName() {
        return new InputFilter() {
            private boolean isCharAllowed(char c) {
                return Pattern.compile("^[a-zA-Z ]+$").matcher(String.valueOf(c)).matches();
            }

            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder(end - start);
                boolean keepOriginal = true;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isCharAllowed(c))
                        sb.append(c);
                    else
                        keepOriginal = false;
                }
                if (keepOriginal)
                    return null;
                else {
                    // For styled sources, spans are carried over onto the filtered text.
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(sb);
                        TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
                        return sp;
                    } else {
                        return sb;
                    }
                }
            }
        };
    }

    /**
     * Keeps only uppercase letters and digits, without converting case: typing "sbin0001" inserts
     * just "0001".
     */
    public static InputFilter getEditTextFilterIfsc() {
        return new InputFilter() {
            private boolean isCharAllowed(char c) {
                return Pattern.compile("^[A-Z0-9]+$").matcher(String.valueOf(c)).matches();
            }

            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder(end - start);
                boolean keepOriginal = true;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isCharAllowed(c))
                        sb.append(c);
                    else
                        keepOriginal = false;
                }
                if (keepOriginal)
                    return null;
                else {
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(sb);
                        TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
                        return sp;
                    } else {
                        return sb;
                    }
                }
            }
        };
    }


    /**
     * Submits the details, the chosen method value and the OTP in one request. On status "true" it
     * stores everything and returns to view mode; on "false" it shows the server message. A null
     * body is treated as a rejected IFSC.
     */
    private void getIFSC(final String mob,  final String ahn,final String accno, final String ifsc, final String upi, final String otp) {

        Call<IFSC> call = UrlFile.getInstance1().getMyApi1().getIFSC(mob,ahn, accno,ifsc,upi,otp);
        call.enqueue(new retrofit2.Callback<IFSC>() {

            public void onResponse(Call<IFSC> call, Response<IFSC> response) {
                IFSC r = response.body();
                if(r != null) {
                   if(r.getStatus().equals("true")) {
                       bank = r.getBank();

                       textViewbankname.setText(bank);
                       // All four method keys are rewritten so that only the pending kind keeps a
                       // value: with pendingUpiKind "ppay", ppay gets upi and gpay, paytm and bhim
                       // become "".
                       editor.putString("ahn", ahn); editor.putString("accno", accno); editor.putString("ifsc", ifsc);
                       editor.putString("bank", bank);
                       editor.putString("gpay", "gpay".equals(pendingUpiKind) ? upi : "");
                       editor.putString("ppay", "ppay".equals(pendingUpiKind) ? upi : "");
                       editor.putString("paytm", "paytm".equals(pendingUpiKind) ? upi : "");
                       editor.putString("bhim", "bhim".equals(pendingUpiKind) ? upi : "");
                       editor.apply();
                       buttonCancel.setVisibility(View.GONE);
                       enableSave(true);
                       buttonSave.setText("Edit");
                       buttonSave.setVisibility(View.VISIBLE);
                       pos = 0;
                       editTextAhn.setEnabled(false);
                       editTextifsc.setEnabled(false);
                       editTextaccno.setEnabled(false);
                       editTextGpay.setEnabled(false);
                       editTextPpay.setEnabled(false);
                       editTextPaytm.setEnabled(false);
                       editTextBhim.setEnabled(false);
                       setMethodPickerEnabled(false);
                       buttonVerify.setVisibility(View.GONE);
                       imageViewVerify.setVisibility(View.VISIBLE);
                       paintHero();

                       // The OTP sheet is closed before the success dialog so the dialog is not
                       // hidden behind it.
                       if (otpDialog != null) { otpDialog.dismiss(); otpDialog = null; }
                       // The loading dialog is dismissed on every exit path so it never stays on
                       // screen.
                       if (!isAdded()) { progress.dismiss(); return; }
                       ResultDialog.ok(getActivity(), getString(R.string.bank_saved_title),
                               getString(R.string.bank_saved_body));
                       progress.dismiss();
                   } else if(r.getStatus().equals("false") ) {
                       if (!isAdded()) { progress.dismiss(); return; }
                       ResultDialog.error(getActivity(), getString(R.string.bank_not_saved_title),
                               r.getMessage());
                       progress.dismiss();
                   }

                } else {
                    // The placeholder text makes onSaveClick refuse to save until the IFSC is
                    // looked up again.
                    textViewbankname.setText("Invalid IFSC CODE");
                    if (!isAdded()) { progress.dismiss(); return; }
                    ResultDialog.error(getActivity(), getString(R.string.bank_ifsc_title),
                            getString(R.string.bank_ifsc_body));
                    progress.dismiss();
                }
            }

            public void onFailure(Call<IFSC> call, Throwable t) {
                Log.e("error", String.valueOf(t.getMessage()));
                if (!isAdded()) { progress.dismiss(); return; }
                ResultDialog.error(getActivity(), getString(R.string.bank_not_saved_title),
                        t.getMessage());
                progress.dismiss();

            }

        });

    }



}
