/*
 * This activity builds a slip of bids for one market and game type, then sends the slip to a
 * server. The game type code from the launching intent decides several things: which entry fields
 * appear, when typing moves focus or commits a bid, and which fixed pana or jodi lists turn one
 * entry into many rows. Each row is a String[] of number, points and bet type code, held in
 * `slip`. The AdptPlayGames list displays the slip and the submit dialog reviews it. Submitting
 * lowers the stored wallet first, then sends one request per bid (Jackpot) or one JSON bulk
 * request, and gives back the deducted points when the server refuses.
 */
package com.zalvetec.sgonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvetec.sgonline.adapters.AdptPlayGames;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.PlayGames;
import com.zalvetec.sgonline.api.response.PlayKgGames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's row-click callback, which is left empty, and the spinner selection
 * callback, which only Family Jodi (type 10) registers. onCreate wires everything once. After
 * that, text watchers, editor actions and click listeners all read and change the shared `slip`
 * list and the entry fields.
 */
public class SetGamePoint extends AppCompatActivity implements AdptPlayGames.ItemClickListener, AdapterView.OnItemSelectedListener {

    // Game types that take a second entry field (close ank / close pana / right digit)
    private static final Set<String> TWO_FIELD_TYPES = new HashSet<>(Arrays.asList(
            "16", "17", "24", "25", "26", "27", "28", "29"));

    // Card view
    CardView cardViewe, cardViewo;
    /**
     * Points for each bid of the next add. Every generated row copies this text as its points.
     * onAddButtonClicked clears it after an add, so the bulk and pad flows copy it first and write
     * it back.
     */
    android.widget.EditText editTextPoints;
    /**
     * The main number field. Its LengthFilter is set per game type in onCreate or applySangamMode.
     * capOf reads that filter back to decide when the field counts as full. The field's text
     * watcher commits bids automatically for the bulk and pad types.
     */
    AutoCompleteTextView editTextNumber;
    /**
     * Label in front of the number field. Its text is set per game type, and it is hidden for the
     * types that use cards, the spinner or the choice filters.
     */
    TextView textViewName;
    /**
     * Open or Close chooses which set of bet type codes onAddButtonClicked uses. For Starline and
     * Jackpot both are hidden with Open checked. For gameType "jd", Open is hidden and Close is
     * checked.
     */
    RadioButton radioButtonOpen, radioButtonClose;
    /**
     * buttonAdd runs onAddButtonClicked, whether tapped or triggered through performClick from the
     * number watcher or the digit pad. buttonSubmit opens the review dialog and is disabled while
     * a submission is being prepared.
     */
    Button buttonAdd, buttonSubmit;
    AdptPlayGames adapter;
    /**
     * Rows of a RelativeLayout: ll1 holds the number entry, ll2 the points entry and ll5 the
     * Family Jodi spinner. movePointsRowOnTop reorders ll1 and ll2 by changing their BELOW rules.
     */
    LinearLayout linearLayout1, linearLayout2, linearLayout5;
    ImageView imageViewback;
    /**
     * "Open" or "Close", copied from the radio buttons in onSubmitClicked and used only in the
     * confirmation dialog's title.
     */
    String ocstatus;
    RadioGroup rg;
    /**
     * Pana kind choices for SP DP TP (type 6) and Choice Pana (type 30). When none is ticked at
     * add time, SP is ticked on screen and used.
     */
    CheckBox checkBox_sp, checkBox_dp, checkBox_tp;
    /**
     * Family Jodi picker. Position 0 is a prompt and selects no family.
     */
    Spinner jd_spinner;
    /**
     * Extras from the launching intent. gameName, gameType and typeCode are dereferenced without
     * null checks in onCreate. typeCode is also passed to Integer.parseInt on most paths, which
     * throws for non-numeric text. gamePos, gameType, typeCode and gameName are sent back when
     * leaving for the selection grid.
     */
    String gamePos, gameType,typeCode, gameName, walletText;

    /**
     * Phone number and session, read from preferences in onCreate and placed into every bet
     * request.
     */
    String usessid, mob;
    View parentLayout;
    /**
     * Cap for the number field's LengthFilter, set in the type switch of onCreate. Types 24 to 29
     * set their filters directly instead.
     */
    int maxLength = 0;
    /**
     * Sum of the slip's points. onSubmitClicked computes it and placeBets reads it as the total
     * reported for the submission.
     */
    int tamt = 0;
    /**
     * tb starts as the stored wallet; onAddButtonClicked later replaces it with the on-screen
     * balance. ab is the running slip total built there, and lp is the float row counter of that
     * loop. d is the balance after deduction: computed in onSubmitClicked, written out by
     * placeBets. bal is read once in onCreate.
     */
    float tb = 0, d = 0, bal = 0, ab = 0, lp = 0;
    /**
     * Default shared preferences. "wallet" is stored as a float string; placeBets and
     * restoreWallet write it back with commit, which is synchronous.
     */
    SharedPreferences.Editor editor;
    SharedPreferences settings;

    // Spinner labels for Family Jodi
    final List<String> familyJodiLabels = new ArrayList<String>();
    /**
     * Non-cancelable dialog shown while bets are being sent. dismissProgress closes it before any
     * result or failure dialog appears.
     */
    ProgressDialog progress;
    // The bids on the slip, each {number, points, bet type code}
    List<String[]> slip = new ArrayList<>();
    /**
     * Shows the slip through `adapter`. onAddButtonClicked sets the adapter again after every add,
     * so the whole list rebinds. placeBets sets it to null to empty the view.
     */
    RecyclerView recyclerView;
    /**
     * Its text is the balance that slipRemaining, onAddButtonClicked, onSubmitClicked and
     * restoreWallet parse as a float. Anything written here must stay a plain number such as
     * "370.0".
     */
    TextView textViewWallet;
    // Odd/Even and Red Jodi choice: 0 = none, 1 = even / cut, 2 = odd / red
    int i = 0;
    /**
     * Choice Pana filters for the hundreds, tens and units positions. Each may hold several
     * digits, and the Next key moves left to mid to right to points.
     */
    private EditText etChoiceLeft, etChoiceMid, etChoiceRight;
    /**
     * Second entry field for TWO_FIELD_TYPES. Depending on the type it holds the close ank, close
     * pana, right digit or second ank list. Its row (ll_close_ank) is shown only for those types,
     * which advanceFrom checks with isShown.
     */
    EditText editText_close_ank;
    LinearLayout linearLayout_closeAnk;
    TextView textViewCloseAnkLabel;
    /**
     * textViewOe shows the digits of the chosen Odd/Even or Red Jodi card, or the jodis of a
     * picked family. textViewe/textViewo and their "1" partners are the texts on the two cards.
     */
    TextView textViewTitle, textViewOe, textViewe, textViewe1, textViewo, textViewo1, textViewSangam;
    /**
     * onAddButtonClicked reads this for types 24 and 26 to know which field holds the pana. Only
     * applySangamMode sets it.
     */
    private boolean sangamAnkPana = false; // false = Type A (Open Pana + Close Ank)
    // Points tapped per digit on the SP/DP common pad
    private final int[] spcPoints = new int[10];

    /**
     * Returns a new list of 120 three-character single panas on each call, so a caller may change
     * its copy without affecting others. The insertion order here is the order in which generated
     * bids enter the slip. CheckSingle, singlePanaByAnk, singlePanaCommon, the motor, SP DP TP and
     * Choice Pana generators, and All in one all scan this list.
     */
    public static ArrayList<String> getSinglePana() {
        ArrayList<String> listpn = new ArrayList<>();
        listpn.add("128");
        listpn.add("129");
        listpn.add("120");
        listpn.add("130");
        listpn.add("140");
        listpn.add("123");
        listpn.add("124");
        listpn.add("125");
        listpn.add("126");
        listpn.add("127");
        listpn.add("137");
        listpn.add("138");
        listpn.add("139");
        listpn.add("149");
        listpn.add("159");
        listpn.add("150");
        listpn.add("160");
        listpn.add("134");
        listpn.add("135");
        listpn.add("136");
        listpn.add("146");
        listpn.add("147");
        listpn.add("148");
        listpn.add("158");
        listpn.add("168");
        listpn.add("169");
        listpn.add("179");
        listpn.add("170");
        listpn.add("180");
        listpn.add("145");
        listpn.add("236");
        listpn.add("156");
        listpn.add("157");
        listpn.add("167");
        listpn.add("230");
        listpn.add("178");
        listpn.add("250");
        listpn.add("189");
        listpn.add("234");
        listpn.add("190");
        listpn.add("245");
        listpn.add("237");
        listpn.add("238");
        listpn.add("239");
        listpn.add("249");
        listpn.add("240");
        listpn.add("269");
        listpn.add("260");
        listpn.add("270");
        listpn.add("235");
        listpn.add("290");
        listpn.add("246");
        listpn.add("247");
        listpn.add("248");
        listpn.add("258");
        listpn.add("259");
        listpn.add("278");
        listpn.add("279");
        listpn.add("289");
        listpn.add("280");
        listpn.add("380");
        listpn.add("345");
        listpn.add("256");
        listpn.add("257");
        listpn.add("267");
        listpn.add("268");
        listpn.add("340");
        listpn.add("350");
        listpn.add("370");
        listpn.add("470");
        listpn.add("390");
        listpn.add("346");
        listpn.add("347");
        listpn.add("348");
        listpn.add("349");
        listpn.add("359");
        listpn.add("360");
        listpn.add("369");
        listpn.add("379");
        listpn.add("389");
        listpn.add("489");
        listpn.add("480");
        listpn.add("490");
        listpn.add("356");
        listpn.add("357");
        listpn.add("358");
        listpn.add("368");
        listpn.add("378");
        listpn.add("450");
        listpn.add("460");
        listpn.add("560");
        listpn.add("570");
        listpn.add("580");
        listpn.add("590");
        listpn.add("456");
        listpn.add("367");
        listpn.add("458");
        listpn.add("459");
        listpn.add("469");
        listpn.add("479");
        listpn.add("579");
        listpn.add("589");
        listpn.add("670");
        listpn.add("680");
        listpn.add("690");
        listpn.add("457");
        listpn.add("467");
        listpn.add("468");
        listpn.add("478");
        listpn.add("569");
        listpn.add("678");
        listpn.add("679");
        listpn.add("689");
        listpn.add("789");
        listpn.add("780");
        listpn.add("790");
        listpn.add("890");
        listpn.add("567");
        listpn.add("568");
        listpn.add("578");
        return listpn;
    }

    /**
     * A fresh list of 90 double panas per call, like getSinglePana. Membership here gives an
     * entered pana code 6 (Open) or 10 (Close) in All in one. It also feeds the DP Common, DP
     * bulk, DP Motor, SP DP TP and Choice Pana generators.
     */
    public static ArrayList<String> getDoublePanna() {
        ArrayList<String> listpn = new ArrayList<>();
        listpn.add("100");
        listpn.add("110");
        listpn.add("166");
        listpn.add("112");
        listpn.add("113");
        listpn.add("114");
        listpn.add("115");
        listpn.add("117");
        listpn.add("116");
        listpn.add("118");
        listpn.add("119");
        listpn.add("200");
        listpn.add("229");
        listpn.add("220");
        listpn.add("122");
        listpn.add("277");
        listpn.add("133");
        listpn.add("224");
        listpn.add("144");
        listpn.add("226");
        listpn.add("155");
        listpn.add("228");
        listpn.add("300");
        listpn.add("266");
        listpn.add("177");
        listpn.add("330");
        listpn.add("188");
        listpn.add("233");
        listpn.add("199");
        listpn.add("244");
        listpn.add("227");
        listpn.add("255");
        listpn.add("337");
        listpn.add("338");
        listpn.add("339");
        listpn.add("448");
        listpn.add("223");
        listpn.add("288");
        listpn.add("225");
        listpn.add("299");
        listpn.add("335");
        listpn.add("336");
        listpn.add("355");
        listpn.add("400");
        listpn.add("366");
        listpn.add("466");
        listpn.add("377");
        listpn.add("440");
        listpn.add("388");
        listpn.add("334");
        listpn.add("344");
        listpn.add("499");
        listpn.add("445");
        listpn.add("446");
        listpn.add("447");
        listpn.add("556");
        listpn.add("449");
        listpn.add("477");
        listpn.add("559");
        listpn.add("488");
        listpn.add("399");
        listpn.add("660");
        listpn.add("599");
        listpn.add("455");
        listpn.add("500");
        listpn.add("600");
        listpn.add("557");
        listpn.add("558");
        listpn.add("577");
        listpn.add("550");
        listpn.add("588");
        listpn.add("688");
        listpn.add("779");
        listpn.add("699");
        listpn.add("799");
        listpn.add("880");
        listpn.add("566");
        listpn.add("800");
        listpn.add("667");
        listpn.add("668");
        listpn.add("669");
        listpn.add("778");
        listpn.add("788");
        listpn.add("770");
        listpn.add("889");
        listpn.add("899");
        listpn.add("700");
        listpn.add("990");
        listpn.add("900");
        listpn.add("677");
        return listpn;
    }

    // Triple Pana: 777, 444, 111, 888, 555, 222, 999, 666, 333, 000
    public static ArrayList<String> getTriplePana() {
        // Ten entries, fresh per call. Both All in one branches test this list first, so a triple
        // gets code 7 or 11 before the double list is consulted.
        ArrayList<String> listpn = new ArrayList<>();
        listpn.add("777");
        listpn.add("444");
        listpn.add("111");
        listpn.add("888");
        listpn.add("555");
        listpn.add("222");
        listpn.add("999");
        listpn.add("666");
        listpn.add("333");
        listpn.add("000");
        return listpn;
    }

    // Two-digit "Jodi": 00–99
    public static ArrayList<String> getJD() {
        // Locale.US keeps ASCII digits and zero padding: 7 becomes "07". CheckJodi therefore
        // matches exactly what the user types, for every value from 00 to 99.
        ArrayList<String> listjd = new ArrayList<>();
        for (int n = 0; n < 100; n++) {
            listjd.add(String.format(Locale.US, "%02d", n));
        }
        return listjd;
    }

    /**
     * Counts distinct characters: "123" gives 3, "112" gives 2, "111" gives 1 and "" gives 0.
     * Callers map 3 to the single pana code, 2 to the double code and anything else to the triple
     * code.
     */
    public static int panaType(String pana) {
        Set<Character> s = new HashSet<>();
        for (int i = 0; i < pana.length(); i++) s.add(pana.charAt(i));
        return s.size(); // 3 = single, 2 = double, 1 = triple
    }

    // True if pana digit c is allowed by the corresponding choice set (empty set = wildcard,
    // i.e. that position is skipped).
    private static boolean choiceMatches(String choice, char c) {
        // Example: a choice of "35" accepts '5' and rejects '4'.
        return choice.isEmpty() || choice.indexOf(c) >= 0;
    }

    /**
     * Choice Pana: generates the panas of the ticked kinds whose digits match the three choice
     * fields, with the given bet type codes, and adds them to the slip; false when it refuses.
     */
    private boolean addChoiceBets(String spCode, String dpCode, String tpCode) {
        // Called only from the Open and Close branches of onAddButtonClicked for type 30, after
        // the single-entry balance checks there. The caller returns at once on false, so a refusal
        // leaves the fields and the slip unchanged.
        boolean sp = checkBox_sp.isChecked();
        boolean dp = checkBox_dp.isChecked();
        boolean tp = checkBox_tp.isChecked();
        // Ticking SP on screen as well shows the user which kind the generated bids came from.
        if (!sp && !dp && !tp) {
            checkBox_sp.setChecked(true);
            sp = true;
        }
        // digitSet drops non-digits and repeated digits, so "1 1,2" in a field becomes "12".
        String left = digitSet(etChoiceLeft.getText().toString());
        String mid = digitSet(etChoiceMid.getText().toString());
        String right = digitSet(etChoiceRight.getText().toString());
        // With all three filters empty, every pana of the ticked kinds would pass, so this case is
        // refused instead.
        if (left.isEmpty() && mid.isEmpty() && right.isEmpty()) {
            Toast.makeText(this, "Enter at least one digit", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Rows are collected in a separate list so the affordability check below covers the whole
        // batch: either every generated row reaches the slip or none does.
        List<String[]> choices = new ArrayList<>();
        if (sp) {
            addChoicePanas(choices, getSinglePana(), left, mid, right, spCode);
        }
        if (dp) {
            addChoicePanas(choices, getDoublePanna(), left, mid, right, dpCode);
        }
        if (tp) {
            addChoicePanas(choices, getTriplePana(), left, mid, right, tpCode);
        }
        // Example: left filter "0" with only SP ticked finds nothing, because no entry of the
        // single list starts with 0. With TP ticked, it finds 000.
        if (choices.isEmpty()) {
            Toast.makeText(this, "No pana matches those digits", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The batch costs count times points. For example, 12 matching panas at 10 points need
        // 120; if that exceeds slipRemaining, affords shows a toast and nothing is added.
        if (!affords(choices.size(), editTextPoints.getText().toString())) {
            return false;
        }
        slip.addAll(choices);
        return true;
    }

    // Every pana of the pool whose digits pass the per-position digit sets, appended into `out`
    // with the given bet type. E.g. "12","35","" matches panas whose first digit is 1 or 2 and
    // whose second digit is 3 or 5.
    private void addChoicePanas(List<String[]> out, List<String> pool, String dHundreds, String dTens, String dUnits, String marketCode) {
        // Points are read once, so every row from this pool carries the same points string. Rows
        // keep the pool's order.
        String pts = editTextPoints.getText().toString();
        for (int i = 0; i < pool.size(); i++) {
            String pana = pool.get(i);
            // Protects the charAt calls below from shorter or longer strings in a pool.
            if (pana.length() != 3) continue;
            if (choiceMatches(dHundreds, pana.charAt(0))
                    && choiceMatches(dTens, pana.charAt(1))
                    && choiceMatches(dUnits, pana.charAt(2))) {
                out.add(new String[]{pana, pts, marketCode});
            }
        }
    }

    // Distinct digits of the input, in order of first appearance.
    private static String digitSet(String s) {
        // Example: "2a22 5" gives "25". Turns a choice field into a repeat-free set of allowed
        // digits in order of first appearance.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9' && sb.indexOf(String.valueOf(c)) < 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Compiled once. Used with matches(), which must cover the whole string, so "12" and "1234"
     * fail and "120" passes this first test.
     */
    private static final java.util.regex.Pattern THREE_DIGITS = java.util.regex.Pattern.compile("\\d{3}");

    // A valid pana is three digits that never decrease left to right, where 0 counts as 10
    // (so 000, 100, 120, 550, ...).
    public static boolean isValidPana(String pana) {
        // Worked examples: "120" becomes 1, 2, 10 and passes; "100" becomes 1, 10, 10 and passes;
        // "000" becomes 10, 10, 10 and passes. "210" fails because 2 > 1, and "012" fails because
        // 10 > 1. Null, or anything that is not exactly three digits, fails before any digit is
        // read.
        if (pana == null || !THREE_DIGITS.matcher(pana).matches()) return false;
        int a = pana.charAt(0) - '0', b = pana.charAt(1) - '0', c = pana.charAt(2) - '0';
        if (a == 0) a = 10;
        if (b == 0) b = 10;
        if (c == 0) c = 10;
        return a <= b && b <= c;
    }

    // Each digit either kept or replaced by its cut (digit + 5), sorted with 0 counted as 10.
    public static ArrayList<String> familyPanas(String pana) {
        // Each digit is either kept or replaced by (digit + 5) % 10, giving 8 combinations. Each
        // is sorted with 0 as 10, and the LinkedHashSet drops repeats while keeping first-seen
        // order. "123" (cuts 6, 7, 8) gives 123, 128, 137, 178, 236, 268, 367, 678. "550"
        // collapses to 550, 555, 500, 000. Only the length is checked here, so callers validate
        // the pana first.
        ArrayList<String> result = new ArrayList<>();
        if (pana != null && pana.length() == 3) {
            int[] digits = new int[3];
            for (int i = 0; i < 3; i++) {
                digits[i] = pana.charAt(i) - '0';
            }
            LinkedHashSet<String> family = new LinkedHashSet<>();
            for (int a = 0; a < 2; a++) {
                for (int b = 0; b < 2; b++) {
                    for (int c = 0; c < 2; c++) {
                        int first = a == 0 ? digits[0] : (digits[0] + 5) % 10;
                        int second = b == 0 ? digits[1] : (digits[1] + 5) % 10;
                        int third = c == 0 ? digits[2] : (digits[2] + 5) % 10;

                        // 0 behaves like 10 when sorting
                        if (first == 0) first = 10;
                        if (second == 0) second = 10;
                        if (third == 0) third = 10;

                        int[] arr = {first, second, third};
                        Arrays.sort(arr);

                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < 3; i++) {
                            sb.append(arr[i] == 10 ? "0" : String.valueOf(arr[i]));
                        }
                        family.add(sb.toString());
                    }
                }
            }
            result.addAll(family);
        }
        return result;
    }

    // The first two digits combined with each third digit 0-9, sorted with 0 counted as 10.
    public static ArrayList<String> twoDigitPanas(String digits) {
        // Uses only the first two characters and adds each third digit 0 to 9. For "12" this gives
        // 120, 112, 122, 123 and so on up to 129: ten distinct panas of mixed kinds. For "11" the
        // list includes 111, which the caller's panaType check codes as triple.
        ArrayList<String> result = new ArrayList<>();
        if (digits != null && digits.length() >= 2) {
            int first = digits.charAt(0) - '0';
            int second = digits.charAt(1) - '0';
            for (int third = 0; third <= 9; third++) {
                int[] arr = {first == 0 ? 10 : first, second == 0 ? 10 : second, third == 0 ? 10 : third};
                Arrays.sort(arr);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 3; i++) {
                    sb.append(arr[i] == 10 ? "0" : String.valueOf(arr[i]));
                }
                result.add(sb.toString());
            }
        }
        return result;
    }

    // Single panas whose digit sum ends in the given ank
    public static ArrayList<String> singlePanaByAnk(String ank) {
        // Example: ank "7" picks 124 (sum 7) and 359 (sum 17). Integer.parseInt throws on
        // non-numeric text. The % 10 makes a longer number act as its last digit, so "17" behaves
        // like "7".
        ArrayList<String> result = new ArrayList<>();
        if (ank != null && !ank.isEmpty()) {
            int target = Integer.parseInt(ank) % 10;
            for (String pana : getSinglePana()) {
                int sum = (pana.charAt(0) - '0') + (pana.charAt(1) - '0') + (pana.charAt(2) - '0');
                if (sum % 10 == target) {
                    result.add(pana);
                }
            }
        }
        return result;
    }

    // Double panas whose digit sum ends in the given ank
    public static ArrayList<String> doublePanaByAnk(String ank) {
        // Same rule over the double list. Example: ank "4" picks 112 (sum 4) and 338 (sum 14).
        ArrayList<String> result = new ArrayList<>();
        if (ank != null && !ank.isEmpty()) {
            int target = Integer.parseInt(ank) % 10;
            for (String pana : getDoublePanna()) {
                int sum = (pana.charAt(0) - '0') + (pana.charAt(1) - '0') + (pana.charAt(2) - '0');
                if (sum % 10 == target) {
                    result.add(pana);
                }
            }
        }
        return result;
    }

    // Single panas containing the given digit
    public static ArrayList<String> singlePanaCommon(String digit) {
        // Only the first character is used. Example: "0" returns every single pana containing 0,
        // such as 120 and 130, in list order.
        ArrayList<String> result = new ArrayList<>();
        if (digit != null && !digit.isEmpty()) {
            char c = digit.charAt(0);
            for (String pana : getSinglePana()) {
                if (pana.indexOf(c) >= 0) {
                    result.add(pana);
                }
            }
        }
        return result;
    }

    // Double panas containing the given digit
    public static ArrayList<String> doublePanaCommon(String digit) {
        // Same over the double list. Example: "0" gives 100, 110, 200 and so on, but not 166.
        ArrayList<String> result = new ArrayList<>();
        if (digit != null && !digit.isEmpty()) {
            char c = digit.charAt(0);
            for (String pana : getDoublePanna()) {
                if (pana.indexOf(c) >= 0) {
                    result.add(pana);
                }
            }
        }
        return result;
    }

    // ---- 'Jodi Count' (code 14) ----
    // Type one digit -> every jodi whose digit sum ends in it; 0 -> 00.
    public static ArrayList<String> jodiCountList(String countStr) {
        // For a digit n from 1 to 9, the eleven jodis are n, n+9, n+18 and so on up to the last
        // value not over 99, written with two digits. So "1" gives 01, 10, 19, …, 91 and "9" gives
        // 09, 18, …, 90, 99. "0" gives only 00. Any other string gives an empty list, which
        // onAddButtonClicked reports. A null argument throws, since a switch on a null String
        // does.
        ArrayList<String> result = new ArrayList<>();
        switch (countStr) {
            case "0":
                result.add("00");
                break;
            case "1":
                result.add("01");
                result.add("10");
                result.add("19");
                result.add("28");
                result.add("37");
                result.add("46");
                result.add("55");
                result.add("64");
                result.add("73");
                result.add("82");
                result.add("91");
                break;
            case "2":
                result.add("02");
                result.add("11");
                result.add("20");
                result.add("29");
                result.add("38");
                result.add("47");
                result.add("56");
                result.add("65");
                result.add("74");
                result.add("83");
                result.add("92");
                break;
            case "3":
                result.add("03");
                result.add("12");
                result.add("21");
                result.add("30");
                result.add("39");
                result.add("48");
                result.add("57");
                result.add("66");
                result.add("75");
                result.add("84");
                result.add("93");
                break;
            case "4":
                result.add("04");
                result.add("13");
                result.add("22");
                result.add("31");
                result.add("40");
                result.add("49");
                result.add("58");
                result.add("67");
                result.add("76");
                result.add("85");
                result.add("94");
                break;
            case "5":
                result.add("05");
                result.add("14");
                result.add("23");
                result.add("32");
                result.add("41");
                result.add("50");
                result.add("59");
                result.add("68");
                result.add("77");
                result.add("86");
                result.add("95");
                break;
            case "6":
                result.add("06");
                result.add("15");
                result.add("24");
                result.add("33");
                result.add("42");
                result.add("51");
                result.add("60");
                result.add("69");
                result.add("78");
                result.add("87");
                result.add("96");
                break;
            case "7":
                result.add("07");
                result.add("16");
                result.add("25");
                result.add("34");
                result.add("43");
                result.add("52");
                result.add("61");
                result.add("70");
                result.add("79");
                result.add("88");
                result.add("97");
                break;
            case "8":
                result.add("08");
                result.add("17");
                result.add("26");
                result.add("35");
                result.add("44");
                result.add("53");
                result.add("62");
                result.add("71");
                result.add("80");
                result.add("89");
                result.add("98");
                break;
            case "9":
                result.add("09");
                result.add("18");
                result.add("27");
                result.add("36");
                result.add("45");
                result.add("54");
                result.add("63");
                result.add("72");
                result.add("81");
                result.add("90");
                result.add("99");
                break;
        }
        return  result;
    }

    private void openHistory() {
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing DrawerActivity in the
        // task. The "open" extra asks it for its history section, and finish() closes this screen.
        Intent i = new Intent(this, DrawerActivity.class);
        i.putExtra("open", "history");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    private void openAddMoney() {
        // Same route to the top-up section. Unlike openHistory, this method does not call finish()
        // itself.
        Intent i = new Intent(this, DrawerActivity.class);
        i.putExtra("open", "addmoney");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private boolean CheckSingle() {
        // Exact string match against a freshly built list, so the entry must be written as listed:
        // "128" passes and "182" does not. CheckDouble and CheckTriple work the same way on their
        // lists.
        return getSinglePana().contains(editTextNumber.getText().toString());
    }

    private boolean CheckDouble() {
        return getDoublePanna().contains(editTextNumber.getText().toString());
    }

    private boolean CheckTriple() {
        return getTriplePana().contains(editTextNumber.getText().toString());
    }

    private boolean CheckJodi() {
        // Matches "00" to "99" only, so a lone "7" fails until a second digit is typed.
        return getJD().contains(editTextNumber.getText().toString());
    }

    // Back from the form: ask before discarding added games
    private void onBackButtonClicked(View view) {
        // Both fields are cleared before asking, so choosing NO keeps the slip but loses an
        // unfinished entry. The prompt appears only when the slip has bids. The system back key,
        // registered in onCreate, goes straight to backToBetGrid without it.
        editTextPoints.getText().clear();
        editTextNumber.getText().clear();
        if (slip.size() != 0) {
            ViewGroup root = findViewById(android.R.id.content);
            // Reuses the first_popup layout: its title and two time fields are relabelled as the
            // question, YES and NO.
            View popup = LayoutInflater.from(this).inflate(R.layout.first_popup, root, false);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(popup);
            builder.setCancelable(false);
            androidx.appcompat.app.AlertDialog confirm = builder.create();
            // The window background is made transparent so the rounded drawable set on the popup
            // view is what shows.
            confirm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setBackground(getResources().getDrawable(R.drawable.button_rounded));
            TextView title = popup.findViewById(R.id.card_title);
            title.setText("Do you want to delete added games?");
            title.setTextSize(20.0F);
            TextView yes = popup.findViewById(R.id.card_otime);
            yes.setText("YES");
            // YES leaves the screen; the slip lives only in this activity and goes with it.
            yes.setOnClickListener(v -> backToBetGrid());
            TextView no = popup.findViewById(R.id.card_ctime);
            no.setText("NO");
            no.setOnClickListener(v -> confirm.dismiss());
            confirm.show();
            return;
        }
        backToBetGrid();
    }

    void backToBetGrid() {
        // If KS game, go to SelectKsGameActivity else SelectKgGameActivity
        Class<?> dest;
        // "Starline" is matched with contains, so any name holding that word goes to the Starline
        // grid. Jackpot needs an exact match, and every other name goes to the regular grid. The
        // four extras that opened this screen are sent back so the grid shows the same market and
        // type.
        if (gameName != null && gameName.contains("Starline")) {
            dest = SelectKsGameActivity.class;
        } else if (gameName != null && gameName.equals("Jackpot")) {
            dest = SelectJackpotGameActivity.class;
        } else {
            dest = SelectKgGameActivity.class;
        }
        Intent i = new Intent(getApplicationContext(), dest);
        // CLEAR_TOP with SINGLE_TOP reuses an existing grid instance in the task, if there is one,
        // instead of stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("gmpos", gamePos); i.putExtra("gmtype", gameType);
        i.putExtra("subgmtype", typeCode); i.putExtra("gmnm", gameName);
        startActivity(i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters. Views are looked up first, then intent extras and preferences, then
        // listeners. Next comes the per-type switch that changes filters and layout. Last are the
        // title split and the posted first-focus call, which both read what the switch set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_game_point);

        // Registered enabled, so system back always goes straight to the selection grid without
        // the slip prompt.
        getOnBackPressedDispatcher().addCallback(
            this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    backToBetGrid();
                }
            });

        // LoadingDialog is held in a ProgressDialog field. Making it non-cancelable keeps it up
        // while requests are running.
        progress = new LoadingDialog(SetGamePoint.this);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false);
        parentLayout = findViewById(android.R.id.content);
        linearLayout5 = findViewById(R.id.ll5);
        linearLayout5.setVisibility(View.GONE);
        linearLayout1 = findViewById(R.id.ll1);
        linearLayout2 = findViewById(R.id.ll2);
        imageViewback = findViewById(R.id.form_Back);
        imageViewback.setOnClickListener(v -> onBackButtonClicked(v));
        // These extras are read without null checks; gameName.equals and the typeCode switch below
        // throw if they are missing.
        gamePos = getIntent().getStringExtra("gmpos");
        gameType = getIntent().getStringExtra("gmtype");
        typeCode = getIntent().getStringExtra("subgmtype");
        gameName = getIntent().getStringExtra("gmnm");
        walletText = getIntent().getStringExtra("wallet");
        rg = findViewById(R.id.rg);
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = settings.edit();
        buttonSubmit = findViewById(R.id.btn_submit);
        editTextPoints = (android.widget.EditText) findViewById(R.id.editText_points);
        buttonAdd = findViewById(R.id.btn_add);
        editTextNumber = findViewById(R.id.editText_digit);
        // The number field starts empty and focused. focusFirstField later moves focus elsewhere
        // when this field is hidden.
        editTextNumber.getText().clear();
        editTextNumber.requestFocus();
        radioButtonOpen = findViewById(R.id.rb_coldfusion);
        radioButtonClose = findViewById(R.id.rb_flex);
        cardViewe = findViewById(R.id.cardbe);
        cardViewo = findViewById(R.id.cardao);
        cardViewe.setVisibility(View.GONE);
        cardViewo.setVisibility(View.GONE);
        textViewo = findViewById(R.id.tvacardo);
        textViewe = findViewById(R.id.tvbcarde);
        textViewo1 = findViewById(R.id.ivd1o);
        textViewe1 = findViewById(R.id.ivd2e);
        textViewName = findViewById(R.id.tvNameGame);
        textViewSangam = findViewById(R.id.tv_type_sangam);
        textViewTitle = findViewById(R.id.tooltitlegamepoint);
        textViewTitle.setSelected(true);
        textViewWallet = findViewById(R.id.wallet_balance_setGamept);
        textViewOe = findViewById(R.id.tv_oenum);
        textViewOe.setVisibility(View.GONE);
        textViewWallet.setText(walletText);
        checkBox_sp = findViewById(R.id.cb_sp);
        checkBox_dp = findViewById(R.id.cb_dp);
        checkBox_tp = findViewById(R.id.cb_tp);
        checkBox_sp.setVisibility(View.GONE);
        checkBox_dp.setVisibility(View.GONE);
        checkBox_tp.setVisibility(View.GONE);
        etChoiceLeft = findViewById(R.id.et_choice_left);
        etChoiceMid = findViewById(R.id.et_choice_mid);
        etChoiceRight = findViewById(R.id.et_choice_right);
        jd_spinner = findViewById(R.id.jd_spinner);
        editText_close_ank = findViewById(R.id.editText_close_ank);
        linearLayout_closeAnk = findViewById(R.id.ll_close_ank);
        textViewCloseAnkLabel = findViewById(R.id.tv_close_ank_label);
        jd_spinner.setVisibility(View.GONE);
        // tb and bal both come from the "wallet" preference. A missing or empty value throws
        // NumberFormatException and leaves both at 0. Because all four reads share this try, that
        // failure also leaves mob and usessid unset.
        try {
            tb = Float.parseFloat(settings.getString("wallet", ""));
            bal = Float.parseFloat(settings.getString("wallet", ""));
            mob = settings.getString("umob", "");
            usessid = settings.getString("usessid", "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        recyclerView = findViewById(R.id.game_list);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the slip list object itself, so rows added or cleared later show up
        // when the adapter is set on recyclerView again. It also receives buttonSubmit.
        adapter = new AdptPlayGames(this, slip, buttonSubmit);
        adapter.setClickListener(this);
        // Bulk types 12, 15, 18 and 19 list the newest bids first. For them, onAddButtonClicked
        // marks the new rows and scrolls to the top.
        adapter.setNewestFirst("12".equals(typeCode) || "15".equals(typeCode) || "18".equals(typeCode) || "19".equals(typeCode));
        cardViewe.setOnClickListener(v -> onEvenCardClicked(v));
        cardViewo.setOnClickListener(v -> onOddCardClicked(v));
        // These markets have no Open/Close choice. Checking Open makes onAddButtonClicked use the
        // Open bet codes for them.
        if(gameName.equals("Starline") || gameName.equals("Jackpot")) {
            radioButtonOpen.setVisibility(View.GONE);
            radioButtonClose.setVisibility(View.GONE);
            radioButtonOpen.setChecked(true);
        }
        //----------------Change Digit EditText-------------
        editTextNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            // This watcher drives the whole entry flow per game type. The order of the checks
            // matters. The string-compared types and TWO_FIELD_TYPES are handled first. Only after
            // them does the chain parse typeCode as a number, which then only sees the remaining
            // numeric types.
            @Override
            public void afterTextChanged(Editable s) {
                // A length is never negative, so this block runs on every change. That includes
                // the empty text left by clear() calls made inside this same watcher.
                if (s.length() >= 0) {
                    if (typeCode.equals("12")) {
                        // The bulk types commit as soon as the field is full. The points are
                        // copied before performClick because the add clears them, and then written
                        // back so the next entry reuses them. slip.size() before and after tells
                        // whether the add was accepted.
                        if(editTextNumber.getText().length() == 1) {
                            // Single Digit Bulk: commit the bid and stay on the number field so the
                            // user can keep typing digits, one bet per digit.
                            int before = slip.size();
                            String pts = editTextPoints.getText().toString();
                            // performClick runs onAddButtonClicked synchronously. It clears both
                            // fields after adding or after a low balance, so points are then
                            // refilled from pts. Clearing the number field fires this watcher
                            // again with length 0, which matches no branch and stops the recursion
                            // there.
                            buttonAdd.performClick();
                            editTextNumber.getText().clear();
                            if (!pts.isEmpty()) {
                                editTextPoints.setText(pts);
                                editTextPoints.setSelection(editTextPoints.getText().length());
                            }
                            if (slip.size() > before) {
                                // Bid was added → next digit
                                editTextNumber.requestFocus();
                            } else {
                                // Bid was NOT added (validation failed) → stay on points so user can fix it
                                editTextPoints.requestFocus();
                            }
                        }
                    } else if (typeCode.equals("13")) {
                        // All in one waits for three characters before moving to points. Its one-
                        // and two-character entries are sent with the Add button, or after moving
                        // focus by hand.
                        if(editTextNumber.getText().length() == 3) {
                            editTextPoints.requestFocus();
                        }
                    } else if (typeCode.equals("21")) {
                        // Family Pana moves on after three characters; the add then checks that
                        // the text is one of the listed panas.
                        if(editTextNumber.getText().length() == 3) {
                            editTextPoints.requestFocus();
                        }
                    } else if (typeCode.equals("14")) {
                        // Jodi Count moves to points after its single digit. The digit is expanded
                        // into jodis only at add time.
                        if(editTextNumber.getText().length() == 1) {
                            editTextPoints.requestFocus();
                        }
                    } else if (typeCode.equals("15")) {
                        if(editTextNumber.getText().length() == 2) {
                            // Jodi Bulk: commit and stay on number field. Same stay-on-failure
                            // rule as Single Digit Bulk: only advance while the bid was accepted.
                            int before = slip.size();
                            // Two characters complete a jodi here. The add stores it as typed with
                            // code 4; this path does not run CheckJodi.
                            String pts = editTextPoints.getText().toString();
                            buttonAdd.performClick();
                            editTextNumber.getText().clear();
                            if (!pts.isEmpty()) {
                                editTextPoints.setText(pts);
                                editTextPoints.setSelection(editTextPoints.getText().length());
                            }
                            if (slip.size() > before) {
                                editTextNumber.requestFocus();
                            } else {
                                editTextPoints.requestFocus();
                            }
                        }
                    } else if (typeCode.equals("18")) {
                        if(editTextNumber.getText().length() == 1) {
                            // Single Pana Bulk: commit and stay on number field (stay-on-failure, as above)
                            int before = slip.size();
                            // The one typed digit is an ank. The add expands it into every single
                            // pana whose digit sum ends in it.
                            String pts = editTextPoints.getText().toString();
                            buttonAdd.performClick();
                            editTextNumber.getText().clear();
                            if (!pts.isEmpty()) {
                                editTextPoints.setText(pts);
                                editTextPoints.setSelection(editTextPoints.getText().length());
                            }
                            if (slip.size() > before) {
                                editTextNumber.requestFocus();
                            } else {
                                editTextPoints.requestFocus();
                            }
                        }
                    } else if (typeCode.equals("19")) {
                        if(editTextNumber.getText().length() == 1) {
                            // Double Pana Bulk: commit and stay on number field (stay-on-failure, as above)
                            int before = slip.size();
                            // As in Single Pana Bulk, but the add expands the ank over the double
                            // pana list.
                            String pts = editTextPoints.getText().toString();
                            buttonAdd.performClick();
                            editTextNumber.getText().clear();
                            if (!pts.isEmpty()) {
                                editTextPoints.setText(pts);
                                editTextPoints.setSelection(editTextPoints.getText().length());
                            }
                            if (slip.size() > before) {
                                editTextNumber.requestFocus();
                            } else {
                                editTextPoints.requestFocus();
                            }
                        }
                    } else if (typeCode.equals("20")) {
                        if(editTextNumber.getText().length() == 2) {
                            // Two Digit Pana: commit and stay on number field (stay-on-failure, as above)
                            int before = slip.size();
                            // Two characters complete the pair, and the add turns them into ten
                            // panas through twoDigitPanas.
                            String pts = editTextPoints.getText().toString();
                            buttonAdd.performClick();
                            editTextNumber.getText().clear();
                            if (!pts.isEmpty()) {
                                editTextPoints.setText(pts);
                                editTextPoints.setSelection(editTextPoints.getText().length());
                            }
                            if (slip.size() > before) {
                                editTextNumber.requestFocus();
                            } else {
                                editTextPoints.requestFocus();
                            }
                        }
                    } else if (typeCode.equals("22")
                            || typeCode.equals("23")
                            || typeCode.equals("1")) {
                        if(editTextNumber.getText().length() == 1) {
                            // SP/DP Common and Single Digit: commit and stay on number field (stay-on-failure, as above)
                            int before = slip.size();
                            // Types 1, 22 and 23 get their number from the digit pad, which sets
                            // this field's text. The add runs from here, and onPadKeyClicked
                            // compares slip sizes the same way to update its badges.
                            String pts = editTextPoints.getText().toString();
                            buttonAdd.performClick();
                            editTextNumber.getText().clear();
                            if (!pts.isEmpty()) {
                                editTextPoints.setText(pts);
                                editTextPoints.setSelection(editTextPoints.getText().length());
                            }
                            if (slip.size() > before) {
                                editTextNumber.requestFocus();
                            } else {
                                editTextPoints.requestFocus();
                            }
                        }
                    } else if (TWO_FIELD_TYPES.contains(typeCode)) {
                        // move on to the second field once the first one is full and valid
                        int cap = capOf(editTextNumber);
                        // capOf gives 3 for a pana field, 1 for an ank or digit, and 10 for Cycle
                        // Jodi. So Cycle Jodi moves on by itself only after ten digits; otherwise
                        // it needs the Next key. For a pana, entryOk must also accept the text:
                        // "120" moves on to the second field, while "210" is cleared with an
                        // error.
                        if (cap > 0 && editTextNumber.getText().length() == cap && entryOk(editTextNumber, cap)) {
                            advanceFrom(editTextNumber);
                        }
                    } else if (Integer.parseInt(typeCode) == 3 && !CheckSingle() && editTextNumber.getText().length() > 2) {
                        editTextNumber.getText().clear();
                        editTextNumber.setError("Not a single pana");
                    } else if (Integer.parseInt(typeCode) == 4 && !CheckDouble() && editTextNumber.getText().length() > 2) {
                        editTextNumber.getText().clear();
                        editTextNumber.setError("Not a double pana");
                    } else if (Integer.parseInt(typeCode) == 5 && !CheckTriple() && editTextNumber.getText().length() > 2) {
                        editTextNumber.getText().clear();
                        editTextNumber.setError("Not a triple pana");
                    } else if (Integer.parseInt(typeCode) == 1 && editTextNumber.getText().length() > 0) { // Single Digit
                        editTextPoints.requestFocus();
                    } else if (Integer.parseInt(typeCode) == 2 && !CheckJodi() && editTextNumber.getText().length() > 1) {
                        editTextNumber.getText().clear();
                        editTextNumber.setError("Not a valid jodi (00-99)");
                    } else if (Integer.parseInt(typeCode) == 6 && editTextNumber.getText().length() > 1) {
                        editTextNumber.getText().clear();
                    } else if (Integer.parseInt(typeCode) == 7 && editTextNumber.getText().length() > 9) {
                        editTextNumber.getText().clear();
                    } else if (Integer.parseInt(typeCode) == 8 && editTextNumber.getText().length() > 9) {
                        editTextNumber.getText().clear();
                    } else if (Integer.parseInt(typeCode) == 3 && editTextNumber.getText().length() > 2) {
                        editTextPoints.requestFocus();
                    } else if (Integer.parseInt(typeCode) == 4 && editTextNumber.getText().length() > 2) {
                        editTextPoints.requestFocus();
                    } else if (Integer.parseInt(typeCode) == 5 && editTextNumber.getText().length() > 2) {
                        editTextPoints.requestFocus();
                    } else if (Integer.parseInt(typeCode) == 2 && editTextNumber.getText().length() > 1) {
                        editTextPoints.requestFocus();
                    } else if (Integer.parseInt(typeCode) == 6 && editTextNumber.getText().length() > 0) {
                        editTextPoints.requestFocus();
                    } else if (Integer.parseInt(typeCode) == 7 && editTextNumber.getText().length() > 9) {
                        editTextPoints.requestFocus();
                    } else if (Integer.parseInt(typeCode) == 8 && editTextNumber.getText().length() > 9) {
                        editTextPoints.requestFocus();
                    }
                }
            }
        });
        //----------------Change AnkClosePc EditText-------------
        editText_close_ank.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // move on to points once the field is full and, for a pana, valid
                int cap = capOf(editText_close_ank);
                // Moves to points when the close field is full. That means one digit for an ank or
                // right digit, three digits forming a valid pana for the close pana types, or ten
                // digits for Cycle Jodi. With no LengthFilter, capOf gives -1 and nothing happens.
                if (cap > 0 && s.length() == cap && entryOk(editText_close_ank, cap)) {
                    editTextPoints.requestFocus();
                    editTextPoints.setSelection(editTextPoints.getText().length());
                }
            }
        });
        // Fields that have a following field get a Next key
        if (TWO_FIELD_TYPES.contains(typeCode) || typeCode.equals("7") || typeCode.equals("8")) {
            // Only number fields with a following field get the Next key. For types 7 and 8 the
            // close row is hidden, so advanceFrom sends focus to points.
            editTextNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
        // The close field and the three choice fields always show Next. onCloseAnkEditorAction and
        // chainChoice handle their actions.
        editText_close_ank.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etChoiceLeft.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etChoiceMid.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etChoiceRight.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editTextNumber.setOnEditorActionListener((v, id, e) -> onNumberEditorAction(v, id, e));
        editText_close_ank.setOnEditorActionListener((v, id, e) -> onCloseAnkEditorAction(v, id, e));
        // Chains the Choice Pana filters left → mid → right → points; chainChoice skips a target
        // that is not on screen.
        etChoiceLeft.setOnEditorActionListener((v, id, e) -> chainChoice(id, e, etChoiceMid));
        etChoiceMid.setOnEditorActionListener((v, id, e) -> chainChoice(id, e, etChoiceRight));
        etChoiceRight.setOnEditorActionListener((v, id, e) -> chainChoice(id, e, editTextPoints));
        //----------------Change editTextPoints EditText-------------
        editTextPoints.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 0) {
                    // For types 2 to 8, typing points before the number has enough characters
                    // clears both fields and sends focus back to the number. Example: for type 3
                    // with "12" entered, the first points digit wipes both. Types 7 and 8 need at
                    // least four motor digits and also show an error.
                    if (typeCode.equals("2") && editTextNumber.getText().toString().length() < 2) {
                        editTextNumber.getText().clear();
                        editTextPoints.getText().clear();
                        editTextNumber.requestFocus();
                    } else if (typeCode.equals("3") && editTextNumber.getText().toString().length() < 3) {
                        editTextNumber.getText().clear();
                        editTextPoints.getText().clear();
                        editTextNumber.requestFocus();
                    } else if (typeCode.equals("4") && editTextNumber.getText().toString().length() < 3) {
                        editTextNumber.getText().clear();
                        editTextPoints.getText().clear();
                        editTextNumber.requestFocus();
                    } else if (typeCode.equals("5") && editTextNumber.getText().toString().length() < 3) {
                        editTextNumber.getText().clear();
                        editTextPoints.getText().clear();
                        editTextNumber.requestFocus();
                    } else if (typeCode.equals("6") && editTextNumber.getText().toString().length() < 1) {
                        editTextNumber.getText().clear();
                        editTextPoints.getText().clear();
                        editTextNumber.requestFocus();
                    } else if (typeCode.equals("7") && editTextNumber.getText().toString().length() < 4) {
                        editTextNumber.getText().clear();
                        editTextPoints.getText().clear();
                        editTextNumber.requestFocus();
                        editTextNumber.setError("Minimum 4 numbers");
                    } else if (typeCode.equals("8") && editTextNumber.getText().toString().length() < 4) {
                        editTextNumber.getText().clear();
                        editTextPoints.getText().clear();
                        editTextNumber.requestFocus();
                        editTextNumber.setError("Minimum 4 numbers");
                    }
                }
            }
        });
        // Only Single Digit Bulk handles the points keyboard action itself. For other types,
        // returning false leaves the action to the system.
        editTextPoints.setOnEditorActionListener((v, id, e) -> onPointsEditorAction(v, id, e));
        // Jodi-only markets hide Open and check Close, so their bids go through the Close branch
        // of onAddButtonClicked.
        if (gameType.equals("jd")) {
            radioButtonOpen.setVisibility(View.GONE);
            radioButtonClose.setChecked(true);
        }
        // Each case sets the title "<game> - <type>", the number label, the number field's cap and
        // which extra controls show. Cases that hide Add rely on the number watcher, the digit pad
        // or the spinner to add bids.
        switch (typeCode) {
            case "1": // Single Digit
                textViewTitle.setText(gameName + " - Single Digit");
                textViewName.setText("Single Digit : ");
                maxLength = 1;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                // Single Digit has no Add button. setupSpCommonPad replaces the number row with a
                // ten-key pad whose taps add the bets.
                buttonAdd.setVisibility(View.GONE);
                movePointsRowOnTop();
                setupSpCommonPad();
                break;
            case "2": // Jodi
                radioButtonClose.setVisibility(View.GONE);
                textViewTitle.setText(gameName + " - Jodi");
                textViewName.setText("Jodi : ");
                maxLength = 2;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                suggestjodi();
                break;
            case "3": // Single Pana
                textViewTitle.setText(gameName + " - Single Pana");
                textViewName.setText("Single Pana : ");
                maxLength = 3;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                suggestsingle();
                break;
            case "4": // Double Pana
                textViewTitle.setText(gameName + " - Double Pana");
                textViewName.setText("Double Pana : ");
                maxLength = 3;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                suggestdouble();
                break;
            case "5": // Triple Pana
                textViewTitle.setText(gameName + " - Triple Pana");
                textViewName.setText("Triple Pana : ");
                maxLength = 3;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                suggesttriple();
                break;
            case "6": // SP DP TP
                textViewTitle.setText(gameName + " - SP DP TP");
                textViewName.setText("SP DP TP : ");
                // SP DP TP takes one digit, and the checkboxes choose which pana kinds are
                // generated for it at add time.
                checkBox_sp.setVisibility(View.VISIBLE);
                checkBox_dp.setVisibility(View.VISIBLE);
                checkBox_tp.setVisibility(View.VISIBLE);
                maxLength = 1;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                suggestsingle();
                break;
            case "7": // SP Motor
                textViewTitle.setText(gameName + " - SP Motor");
                textViewName.setText("Single Pana : ");
                // Motor types accept up to nine digits; the points watcher and the add require at
                // least four.
                maxLength = 9;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                break;
            case "8": // DP Motor
                textViewTitle.setText(gameName + " - DP Motor");
                textViewName.setText("Double Pana : ");
                maxLength = 9;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                break;
            case "9": // Odd Even
                textViewTitle.setText(gameName + " - Odd Even");
                textViewName.setVisibility(View.GONE);
                textViewOe.setVisibility(View.VISIBLE);
                setChoiceInfo(getString(R.string.oe_prompt));
                cardViewe.setVisibility(View.VISIBLE);
                cardViewo.setVisibility(View.VISIBLE);
                // Odd Even replaces the number field with two cards that set `i`. Add then creates
                // five single digit bids.
                editTextNumber.setVisibility(View.GONE);
                break;
            case "10": // Family Jodi: the bid is picked from jd_spinner
                radioButtonClose.setVisibility(View.GONE);
                textViewTitle.setText(gameName + " - Family Jodi");
                textViewName.setVisibility(View.GONE);
                jd_spinner.setVisibility(View.VISIBLE);
                linearLayout5.setVisibility(View.VISIBLE);
                buttonAdd.setVisibility(View.GONE);
                editTextNumber.setVisibility(View.GONE);
                // Position 0 is the prompt. Positions 1 to 10 must stay in the same order as the
                // families array in onItemSelected and the type 10 label chain in
                // onAddButtonClicked.
                familyJodiLabels.add("--- Select Bid ---");
                familyJodiLabels.add("12");
                familyJodiLabels.add("13");
                familyJodiLabels.add("14");
                familyJodiLabels.add("15");
                familyJodiLabels.add("23");
                familyJodiLabels.add("24");
                familyJodiLabels.add("25");
                familyJodiLabels.add("34");
                familyJodiLabels.add("35");
                familyJodiLabels.add("45");
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, familyJodiLabels);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                jd_spinner.setOnItemSelectedListener(this);
                jd_spinner.setAdapter(spinnerArrayAdapter);
                break;
            case "11": // Red Jodi
                radioButtonClose.setVisibility(View.GONE);
                textViewTitle.setText(gameName + " - Red Jodi");
                textViewName.setVisibility(View.GONE);
                textViewOe.setVisibility(View.VISIBLE);
                setChoiceInfo(getString(R.string.rj_prompt));
                cardViewe.setVisibility(View.VISIBLE);
                // For Red Jodi the odd card becomes Red, which sets i = 2 (the ten doubled jodis).
                // The even card becomes Cut, which sets i = 1.
                textViewo1.setText("R");
                textViewo.setText(getString(R.string.rj_red));
                textViewe.setText(getString(R.string.rj_cut));
                textViewe1.setText("C");
                cardViewo.setVisibility(View.VISIBLE);
                editTextNumber.setVisibility(View.GONE);
                break;
            case "12": // Single Digit Bulk: points first, then one bet per digit typed
                textViewTitle.setText(gameName + " - Single Digit Bulk");
                textViewName.setText("Single Digit Bulk : ");
                maxLength = 1;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                buttonAdd.setVisibility(View.GONE);
                // The bulk types start on points. For type 12, onPointsEditorAction sends Next to
                // the number field; for types 15, 18, 19 and 20, the system's default Next
                // handling applies.
                editTextPoints.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                movePointsRowOnTop();
                editTextPoints.requestFocus();
                break;
            case "13": // All in one: digit, jodi or pana
                textViewTitle.setText(gameName + " - All in one");
                textViewName.setText("All in one : ");
                maxLength = 3;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                break;
            case "14": // Jodi Count — enter a digit → all jodis whose digit sum ends in it
                radioButtonClose.setVisibility(View.GONE);
                textViewTitle.setText(gameName + " - Jodi Count");
                textViewName.setText("Jodi Count : ");
                maxLength = 1;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                break;
            case "15": // Jodi Bulk: points first, then one bet per jodi typed
                radioButtonClose.setVisibility(View.GONE);
                textViewTitle.setText(gameName + " - Jodi Bulk");
                textViewName.setText("Jodi Bulk : ");
                maxLength = 2;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                buttonAdd.setVisibility(View.GONE);
                editTextPoints.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                movePointsRowOnTop();
                editTextPoints.requestFocus();
                break;
            case "16": // Cycle Jodi: every open ank paired with every close ank
                radioButtonClose.setVisibility(View.GONE);
                textViewTitle.setText(gameName + " - Cycle Jodi");
                textViewName.setText("Enter Open Ank : ");
                linearLayout_closeAnk.setVisibility(View.VISIBLE);
                // Up to ten digits on each side. Each open digit is paired with each close digit
                // at add time.
                maxLength = 10;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                editText_close_ank.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                break;
            case "17": // Digit based Jodi: left digit and right digit
                radioButtonClose.setVisibility(View.GONE);
                textViewTitle.setText(gameName + " - Digit based Jodi");
                textViewName.setText("Left digit : ");
                linearLayout_closeAnk.setVisibility(View.VISIBLE);
                textViewCloseAnkLabel.setText("Right digit : ");
                maxLength = 1;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                // Left and right digit take one character each. The close watcher moves on to
                // points after the right digit.
                editText_close_ank.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
                break;
            case "18": // Single Pana Bulk: type digit → all single panas whose digit sum ends in it
                textViewTitle.setText(gameName + " - Single Pana Bulk");
                textViewName.setText("Single Pana Bulk : ");
                maxLength = 1;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                buttonAdd.setVisibility(View.GONE);
                editTextPoints.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                movePointsRowOnTop();
                editTextPoints.requestFocus();
                break;
            case "19": // Double Pana Bulk: type digit → all double panas whose digit sum ends in it
                textViewTitle.setText(gameName + " - Double Pana Bulk");
                textViewName.setText("Double Pana Bulk : ");
                maxLength = 1;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                buttonAdd.setVisibility(View.GONE);
                editTextPoints.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                movePointsRowOnTop();
                editTextPoints.requestFocus();
                break;
            case "20": // Two Digit Pana: type 2 digits → all panas containing both
                textViewTitle.setText(gameName + " - Two Digit Pana");
                textViewName.setText("Two Digit Pana : ");
                maxLength = 2;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                buttonAdd.setVisibility(View.GONE);
                editTextPoints.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                movePointsRowOnTop();
                editTextPoints.requestFocus();
                break;
            case "21": // Family Pana: type 3-digit pana → all panas of its family
                textViewTitle.setText(gameName + " - Family Pana");
                textViewName.setText("Family Pana : ");
                maxLength = 3;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                break;
            case "22": // SP Common: type digit → all single panas containing that digit
                textViewTitle.setText(gameName + " - SP Common");
                textViewName.setText("SP Common : ");
                maxLength = 1;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                buttonAdd.setVisibility(View.GONE);
                movePointsRowOnTop();
                setupSpCommonPad();
                break;
            case "23": // DP Common: type digit → all double panas containing that digit
                textViewTitle.setText(gameName + " - DP Common");
                textViewName.setText("DP Common : ");
                maxLength = 1;
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                buttonAdd.setVisibility(View.GONE);
                movePointsRowOnTop();
                setupSpCommonPad();
                break;
            case "24": // Half Sangam A: 3-digit Open Pana + 1-digit Close Ank
                radioButtonClose.setVisibility(View.GONE);
                textViewTitle.setText(gameName + " - Half Sangam A");
                linearLayout_closeAnk.setVisibility(View.VISIBLE);
                // applySangamMode(false) makes the number field a three-digit open pana and the
                // second field a one-digit close ank. Types 26 and 29 pass true, which swaps them.
                applySangamMode(false);
                break;
            case "25": // Full Sangam: Open Pana + Close Pana
                radioButtonClose.setVisibility(View.GONE);
                textViewTitle.setText(gameName + " - Full Sangam");
                textViewName.setText("Open Pana : ");
                linearLayout_closeAnk.setVisibility(View.VISIBLE);
                textViewCloseAnkLabel.setText("Close Pana : ");
                // Full Sangam caps both fields at 3, so entryOk validates each as a pana before
                // focus moves.
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                editText_close_ank.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                break;
            case "26": // Half Sangam B: 1-digit Open Ank + 3-digit Close Pana
                radioButtonClose.setVisibility(View.GONE);
                textViewTitle.setText(gameName + " - Half Sangam B");
                linearLayout_closeAnk.setVisibility(View.VISIBLE);
                applySangamMode(true);
                break;
            case "27": // Family Sangam: Open Pana + Close Pana → every family pana of one with every one of the other
                radioButtonClose.setVisibility(View.GONE);
                textViewTitle.setText(gameName + " - Family Sangam");
                textViewName.setText("Open Pana : ");
                linearLayout_closeAnk.setVisibility(View.VISIBLE);
                textViewCloseAnkLabel.setText("Close Pana : ");
                editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                editText_close_ank.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                break;
            case "28": // Family Half Sangam A: Open Pana + Close Ank → every family pana of the pana with that ank
                radioButtonClose.setVisibility(View.GONE);
                textViewTitle.setText(gameName + " - Family Half Sangam A");
                linearLayout_closeAnk.setVisibility(View.VISIBLE);
                applySangamMode(false);
                break;
            case "29": // Family Half Sangam B: Open Ank + Close Pana → that ank with every family pana of the pana
                radioButtonClose.setVisibility(View.GONE);
                textViewTitle.setText(gameName + " - Family Half Sangam B");
                linearLayout_closeAnk.setVisibility(View.VISIBLE);
                applySangamMode(true);
                break;
            case "30": // Choice Pana SP DP TP: checkboxes choose sp/dp/tp; 3 EditTexts are digit
                       // filters (several digits per position allowed)
                textViewTitle.setText(gameName + " - Choice Pana SP DP TP");
                textViewName.setVisibility(View.GONE);
                editTextNumber.setVisibility(View.GONE);
                checkBox_sp.setVisibility(View.VISIBLE);
                checkBox_dp.setVisibility(View.VISIBLE);
                checkBox_tp.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_choice).setVisibility(View.VISIBLE);
                // For Choice Pana, Add reads "Generate" and the number row is hidden. What remains
                // is the points row, the three filter fields and the button, stacked in that order
                // by the BELOW rules below.
                buttonAdd.setText("Generate");
                movePointsRowOnTop();
                linearLayout1.setVisibility(View.GONE);
                // The choice fields sit below the points row, and Generate below them
                {
                    // The BELOW rule places the choice row under the points row. The cast requires
                    // the parent of ll_choice to be a RelativeLayout.
                    View cl = findViewById(R.id.ll_choice);
                    RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams) cl.getLayoutParams();
                    clp.addRule(RelativeLayout.BELOW, R.id.ll2);
                    cl.setLayoutParams(clp);
                }
                {
                    // Generate goes under the choice row, so the filters sit between points and
                    // the button.
                    RelativeLayout.LayoutParams blp = (RelativeLayout.LayoutParams) buttonAdd.getLayoutParams();
                    blp.addRule(RelativeLayout.BELOW, R.id.ll_choice);
                    buttonAdd.setLayoutParams(blp);
                }
                break;
            default:
                break;
        }
        // Two-line top bar: titles are "<game> - <game type>" (set in the switch above) — show
        // the game on the subtitle line and the game type as the title.
        {
            TextView tst = findViewById(R.id.tool_subtitle_gamepoint);
            String whole = textViewTitle.getText().toString();
            // Splits at the last " - ": "<game> - Jodi" becomes title "Jodi" with subtitle
            // "<game>". cut > 0 skips the split when there is no separator, as in the default case
            // where the switch set no title.
            int cut = whole.lastIndexOf(" - ");
            if (cut > 0 && tst != null) {
                textViewTitle.setText(whole.substring(cut + 3));
                tst.setText(whole.substring(0, cut));
            }
            textViewTitle.setSelected(true); // selected views run their marquee
            if (tst != null) tst.setSelected(true);
        }
        // Hide the open/close row when both radio buttons are hidden
        View lly = findViewById(R.id.linlaysgp);
        // Hides the open/close row when neither radio button is visible, as for Starline or
        // Jackpot, or for the jodi-style types in a "jd" market.
        if (lly != null && radioButtonOpen.getVisibility() != View.VISIBLE
                && radioButtonClose.getVisibility() != View.VISIBLE) {
            lly.setVisibility(View.GONE);
        }
        // After layout, focus the first visible entry field
        editTextNumber.post(() -> focusFirstField());
        // Listeners are attached last, after every type has configured its fields.
        buttonAdd.setOnClickListener(v -> onAddButtonClicked(v));
        buttonSubmit.setOnClickListener(v -> onSubmitClicked(v));
    }

    private void focusFirstField() {
        // Runs posted after onCreate, so isShown reflects the visibility the switch set. It acts
        // only when the number field is not on screen. Choice Pana focuses its left filter. Odd
        // Even, Family Jodi, Red Jodi and the pad types, whose number row is hidden, focus points.
        if (!editTextNumber.isShown()) {
            if (etChoiceLeft.isShown()) {
                etChoiceLeft.requestFocus();
                return;
            }
            if (editTextPoints.isShown()) {
                editTextPoints.requestFocus();
            }
        }
    }

    private void onEvenCardClicked(View view) {
        // Even card: sets i = 1, which the adds of types 9 and 11 read. For type 9 it lists the
        // even digits; for type 11 it lists the Cut jodis.
        if (typeCode.equals("9")) {
            setChoiceInfo("0  2  4  6  8");
        } else if (typeCode.equals("11")) {
            setChoiceInfo("16  61  27  72  38  83  49  94  50  05");
        }
        paintChoice(false);
        i = 1;
    }

    private void onOddCardClicked(View view) {
        // Odd card: sets i = 2. For type 9 it lists the odd digits; for type 11 it lists the ten
        // doubled jodis.
        if (typeCode.equals("9")) {
            setChoiceInfo("1  3  5  7  9");
        } else if (typeCode.equals("11")) {
            setChoiceInfo("11  22  33  44  55  66  77  88  99  00");
        }
        paintChoice(true);
        i = 2;
    }

    private void paintChoice(boolean odd) {
        // Colours the chosen card and its texts and raises it to elevation 10, while the other
        // card drops to 1. The int arguments are packed ARGB colour values.
        cardViewo.setCardBackgroundColor(odd ? -9830103 : -1);
        cardViewe.setCardBackgroundColor(odd ? -1 : -9830103);
        textViewo1.setTextColor(odd ? -1 : -9830103);
        textViewo.setTextColor(odd ? -1 : -12967896);
        textViewe1.setTextColor(!odd ? -1 : -9830103);
        textViewe.setTextColor(odd ? -12967896 : -1);
        cardViewo.setCardElevation(odd ? 10.0F : 1.0F);
        cardViewe.setCardElevation(!odd ? 10.0F : 1.0F);
    }

    private void setChoiceInfo(String text) {
        // textViewOe is shared with onItemSelected, which sets letter spacing 0.1. Resetting
        // spacing to 0 here keeps the card lists from being spread out.
        textViewOe.setText(text);
        textViewOe.setLetterSpacing(0.0F);
        textViewOe.setAllCaps(false);
    }

    private void applySangamMode(boolean ankPana) {
        // Both fields are cleared after the caps change so no text longer than a new filter
        // remains. The clears fire the watchers with empty text, which matches nothing.
        this.sangamAnkPana = ankPana;
        textViewName.setText(ankPana ? "Open Ank : " : "Open Pana : ");
        textViewCloseAnkLabel.setText(ankPana ? "Close Pana : " : "Close Ank : ");
        editTextNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ankPana ? 1 : 3)});
        editText_close_ank.setFilters(new InputFilter[]{new InputFilter.LengthFilter(!ankPana ? 1 : 3)});
        editTextNumber.getText().clear();
        editText_close_ank.getText().clear();
    }

    private void movePointsRowOnTop() {
        // Puts the points row (ll2) below the checkbox row, the number row (ll1) below points, and
        // the Add button below ll1, so points are entered first. The casts require RelativeLayout
        // parents.
        RelativeLayout.LayoutParams pointsParams = (RelativeLayout.LayoutParams) linearLayout2.getLayoutParams();
        pointsParams.addRule(RelativeLayout.BELOW, R.id.relcheckbx);
        linearLayout2.setLayoutParams(pointsParams);
        RelativeLayout.LayoutParams numberParams = (RelativeLayout.LayoutParams) linearLayout1.getLayoutParams();
        numberParams.addRule(RelativeLayout.BELOW, R.id.ll2);
        linearLayout1.setLayoutParams(numberParams);
        RelativeLayout.LayoutParams addParams = (RelativeLayout.LayoutParams) buttonAdd.getLayoutParams();
        addParams.addRule(RelativeLayout.BELOW, R.id.ll1);
        buttonAdd.setLayoutParams(addParams);
    }

    // Digit pad for Single Digit and SP/DP Common: each tap adds the bets for that digit
    private void setupSpCommonPad() {
        // Only the number row is hidden; the number field stays in the layout. onPadKeyClicked
        // writes to it, so its text watcher still does the adding.
        linearLayout1.setVisibility(View.GONE);
        View pad = findViewById(R.id.sp_pad);
        pad.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.sp_pad_hint)).setText(
                typeCode.equals("1") ? "Tap a number to place a single digit"
                : typeCode.equals("23") ? "Tap a number \u2014 adds all its double panas"
                : "Tap a number \u2014 adds all its single panas");
        // Moves the bid list below the pad.
        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        listParams.addRule(RelativeLayout.BELOW, R.id.sp_pad);
        recyclerView.setLayoutParams(listParams);
        int[] keyIds = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6,
                R.id.key_7, R.id.key_8, R.id.key_9};
        int[] badgeIds = {R.id.badge_0, R.id.badge_1, R.id.badge_2, R.id.badge_3, R.id.badge_4, R.id.badge_5,
                R.id.badge_6, R.id.badge_7, R.id.badge_8, R.id.badge_9};
        for (int k = 0; k <= 9; k++) {
            // Each lambda captures its own final copies of digit and index, since the loop counter
            // itself cannot be captured.
            String digit = String.valueOf(k);
            int index = k;
            findViewById(keyIds[k]).setOnClickListener(v -> onPadKeyClicked(digit, index, badgeIds, v));
        }
    }

    private void onPadKeyClicked(String digit, int index, int[] badgeIds, View view) {
        // Hides the soft keyboard, since the pad replaces typing.
        hideKeyboard();
        int before = slip.size();
        // Points are read before setText because the add triggered by setText clears the points
        // field. The watcher writes the same text back afterwards.
        String pts = editTextPoints.getText().toString().trim();
        // Setting the number triggers the text watcher, which adds the bets
        editTextNumber.setText(digit);
        // A badge grows only when the add went through; a tap refused by validation or balance
        // leaves it unchanged. Example: tapping 3 twice at 10 points shows 20 on key 3. Points
        // that do not parse, such as an empty field, add 0.
        if (slip.size() > before) {
            int points = 0;
            try {
                points = Integer.parseInt(pts);
            } catch (Exception e) {
            }
            spcPoints[index] += points;
            view.setSelected(true);
            TextView badge = findViewById(badgeIds[index]);
            badge.setText(String.valueOf(spcPoints[index]));
            badge.setVisibility(View.VISIBLE);
        }
    }

    private void resetSpCommonPad() {
        // Only the pad types show sp_pad. For the other types this does nothing, and points are
        // not cleared here.
        View pad = findViewById(R.id.sp_pad);
        if (pad != null && pad.getVisibility() == View.VISIBLE) {
            Arrays.fill(spcPoints, 0);
            int[] keyIds = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6,
                    R.id.key_7, R.id.key_8, R.id.key_9};
            int[] badgeIds = {R.id.badge_0, R.id.badge_1, R.id.badge_2, R.id.badge_3, R.id.badge_4, R.id.badge_5,
                    R.id.badge_6, R.id.badge_7, R.id.badge_8, R.id.badge_9};
            for (int k = 0; k < 10; k++) {
                View key = findViewById(keyIds[k]);
                if (key != null) {
                    key.setSelected(false);
                }
                View badge = findViewById(badgeIds[k]);
                if (badge != null) {
                    badge.setVisibility(View.GONE);
                }
            }
            editTextPoints.getText().clear();
        }
    }

    // Max length of the field's LengthFilter, or -1 when it has none
    private static int capOf(EditText field) {
        // The first LengthFilter found wins. -1 lets callers skip fields that never got a filter,
        // such as the close field outside TWO_FIELD_TYPES.
        if (field != null && field.getFilters() != null) {
            for (InputFilter filter : field.getFilters()) {
                if (filter instanceof InputFilter.LengthFilter) {
                    return ((InputFilter.LengthFilter) filter).getMax();
                }
            }
        }
        return -1;
    }

    private boolean entryOk(EditText field, int cap) {
        // Only a cap of 3 marks a pana field here; ank and digit fields always pass. On failure
        // the text is cleared, which fires the field's watcher once more with empty text.
        if (cap == 3 && !isValidPana(field.getText().toString())) {
            field.getText().clear();
            field.requestFocus();
            field.setError("Not a valid pana. Digits must not decrease, e.g. 120, 100, 000");
            return false;
        }
        return true;
    }

    // From the number field go to the close field when it is shown, else to points
    private void advanceFrom(EditText field) {
        EditText next;
        // The close field counts only while its row is on screen, which happens for
        // TWO_FIELD_TYPES. Motor types therefore land on points.
        if (field == editTextNumber && editText_close_ank.isShown()) {
            next = editText_close_ank;
        } else {
            next = editTextPoints;
        }
        if (next != null && next.isShown()) {
            next.requestFocus();
            next.setSelection(next.getText().length());
        }
    }

    // Next, Done, an unspecified action or the Enter key
    private static boolean isGoOnKey(int actionId, KeyEvent event) {
        // Accepts the soft keyboard's Next, Done and unspecified actions, and a hardware Enter,
        // which reports IME_NULL together with a KeyEvent.
        return actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL
                || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    }

    private static boolean isKeyDown(KeyEvent event) {
        // A hardware Enter produces a down and an up event. Callers consume the down and act on
        // the up, so one press moves focus once.
        return event != null && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    private boolean chainChoice(int actionId, KeyEvent event, EditText next) {
        // Returning false lets the system handle actions other than those isGoOnKey accepts.
        if (!isGoOnKey(actionId, event)) {
            return false;
        }
        if (isKeyDown(event)) {
            return true;
        }
        if (next != null && next.isShown()) {
            next.requestFocus();
            next.setSelection(next.getText().length());
        }
        return true;
    }

    private boolean onNumberEditorAction(TextView view, int actionId, KeyEvent event) {
        if (!isGoOnKey(actionId, event)) {
            return false;
        }
        if (isKeyDown(event)) {
            return true;
        }
        // Only types with a follow-on field, or motor types, handle Next here. For the rest, false
        // leaves the default action.
        if (!TWO_FIELD_TYPES.contains(typeCode) && !typeCode.equals("7") && !typeCode.equals("8")) {
            return false;
        }
        int cap = capOf(editTextNumber);
        // An empty field does not move on.
        if (editTextNumber.getText().length() == 0) {
            return false;
        }
        // An invalid pana is consumed: entryOk has cleared it, and focus stays.
        if (cap == 3 && !entryOk(editTextNumber, cap)) {
            return true;
        }
        advanceFrom(editTextNumber);
        return true;
    }

    private boolean onCloseAnkEditorAction(TextView view, int actionId, KeyEvent event) {
        if (!isGoOnKey(actionId, event)) {
            return false;
        }
        if (isKeyDown(event)) {
            return true;
        }
        // As for the number field, an empty close field does not move on.
        if (editText_close_ank.getText().length() == 0) {
            return false;
        }
        int cap = capOf(editText_close_ank);
        // An invalid close pana is cleared by entryOk and the action is consumed, so focus stays
        // for a retry.
        if (cap == 3 && !entryOk(editText_close_ank, cap)) {
            return true;
        }
        editTextPoints.requestFocus();
        return true;
    }

    private boolean onPointsEditorAction(TextView view, int actionId, KeyEvent event) {
        // For Single Digit Bulk, Next or Done on points jumps to the number field to start typing
        // digits.
        if (typeCode.equals("12") && (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)) {
            editTextNumber.requestFocus();
            return true;
        }
        return false;
    }

    // Wallet balance minus the points of all bets on the slip
    private float slipRemaining() {
        // Example: wallet text "500" with rows of 10, 10 and 20 points gives 460. Rows whose
        // points do not parse are skipped. If the wallet text does not parse, 0 is returned.
        float remaining = 0.0F;
        float total = 0.0F;
        for (int k = 0; k < slip.size(); k++) {
            try {
                total += Float.parseFloat(slip.get(k)[1]);
            } catch (NumberFormatException e) {
            }
        }
        try {
            remaining = Float.parseFloat(textViewWallet.getText().toString()) - total;
        } catch (NumberFormatException e) {
        }
        return remaining;
    }

    private boolean affords(int bids, String points) {
        // Points that do not parse are refused without a message. Example: 8 bids at 10 points
        // need 80; with 60 remaining, the toast reads "8 bids need 80 points, only 60 left". The
        // long casts drop fractions in the message only.
        float perBid;
        try {
            perBid = Float.parseFloat(points);
        } catch (NumberFormatException e) {
            return false;
        }
        float needed = bids * perBid;
        float remaining = slipRemaining();
        if (needed > remaining) {
            Toast.makeText(this, bids + " bids need " + (long) needed + " points, only " + (long) remaining + " left",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * This builds one or more slip rows. Each row is {number, points, bet type code}. The code
     * depends on the game type (typeCode) and on Open or Close. On Open: single digit 3, jodi 4,
     * single pana 5, double pana 6, triple pana 7, half sangam 21 or 22, full sangam 23. On Close:
     * digit 8, single pana 9, double pana 10, triple pana 11.
     */
    private void onAddButtonClicked(View view) {
        // Slip size before this add. The end of the method uses it to find and mark the new rows.
        int size = slip.size();
        boolean empty = editTextNumber.getText().toString().isEmpty();
        // Skipped for type 9, and whenever the number field is not on screen (types 10, 11, 30 and
        // the pad types). Those types take input from cards, the spinner, the filters or the pad.
        if (empty && !typeCode.equals("9") && editTextNumber.isShown()) {
            editTextNumber.requestFocus();
            editTextNumber.setError("Enter Number");
            return;
        }
        if (editTextPoints.getText().toString().isEmpty()) {
            editTextPoints.requestFocus();
            editTextPoints.setError("Enter points");
            return;
        }
        // Float.parseFloat throws on text that is not a number. Points below 5 are refused; 5
        // itself is accepted.
        if (Float.parseFloat(editTextPoints.getText().toString()) < 5.0F) {
            editTextPoints.requestFocus();
            editTextPoints.setError("Points must be greater than 5");
            return;
        }
        // First check: this entry's points alone against tb. tb is the stored wallet on the first
        // add and the on-screen balance after that.
        if (tb - Float.parseFloat(editTextPoints.getText().toString()) >= 0.0F) {
            ab = 0.0F;
            // ab becomes this entry's points plus every row already on the slip. Example: slip
            // rows of 30 and 40 plus an entry of 20 gives 90, so with a balance of 100 the add
            // goes ahead. An entry of 40 would give 110 and end in the low-balance dialog.
            tb = Float.parseFloat(textViewWallet.getText().toString());
            ab = Float.parseFloat(editTextPoints.getText().toString());
            buttonSubmit.setEnabled(true);
            lp = 0.0F;
            int row = 0;
            while (lp < slip.size()) {
                ab = Float.parseFloat(slip.get(row)[1]) + ab;
                row++;
                lp += 1.0F;
            }
            // With an empty slip, ab is this entry's points parsed as an int.
            if (slip.size() <= 0) {
                ab = Integer.parseInt(editTextPoints.getText().toString());
            }
            // This check prices one row. Whole generated batches are priced here only through
            // affords, for types 27 to 30. onSubmitClicked rechecks the full slip.
            if (tb - ab >= 0.0F && tb - Float.parseFloat(editTextPoints.getText().toString()) >= 0.0F) {
                if (radioButtonOpen.isChecked()) {
                    // Single Digit and Single Digit Bulk add the digit as typed, with code 3.
                    if (Integer.parseInt(typeCode) == 1 || Integer.parseInt(typeCode) == 12) {
                        slip.add(new String[]{editTextNumber.getText().toString(), editTextPoints.getText().toString(), "3"});
                    } else if (Integer.parseInt(typeCode) == 18) {
                        // Single Pana Bulk on Open: one row per single pana whose digit sum ends
                        // in the typed digit, code 5.
                        ArrayList<String> panas = singlePanaByAnk(editTextNumber.getText().toString());
                        for (String pana : panas) {
                            slip.add(new String[]{pana, editTextPoints.getText().toString(), "5"});
                        }
                    } else if (Integer.parseInt(typeCode) == 19) {
                        ArrayList<String> panas = doublePanaByAnk(editTextNumber.getText().toString());
                        for (String pana : panas) {
                            slip.add(new String[]{pana, editTextPoints.getText().toString(), "6"});
                        }
                    } else if (Integer.parseInt(typeCode) == 20) {
                        ArrayList<String> panas = twoDigitPanas(editTextNumber.getText().toString());
                        for (String pana : panas) {
                            int type = panaType(pana);
                            // Example: "12" gives 120 (three distinct digits, code 5), 112 (two,
                            // code 6) and so on. "11" would also give 111, with code 7.
                            String betType = type == 3 ? "5" : type == 2 ? "6" : "7";
                            slip.add(new String[]{pana, editTextPoints.getText().toString(), betType});
                        }
                    } else if (Integer.parseInt(typeCode) == 22) {
                        ArrayList<String> panas = singlePanaCommon(editTextNumber.getText().toString());
                        for (String pana : panas) {
                            slip.add(new String[]{pana, editTextPoints.getText().toString(), "5"});
                        }
                    } else if (Integer.parseInt(typeCode) == 23) {
                        ArrayList<String> panas = doublePanaCommon(editTextNumber.getText().toString());
                        for (String pana : panas) {
                            slip.add(new String[]{pana, editTextPoints.getText().toString(), "6"});
                        }
                    } else if (Integer.parseInt(typeCode) == 21) {
                        String number = editTextNumber.getText().toString();
                        // && binds tighter than ||, so this refuses when the length is not 3, or
                        // when the number is in none of the three lists. "120" passes; "210" is
                        // refused.
                        if (number.length() != 3 || !getSinglePana().contains(number) && !getDoublePanna().contains(number)
                                && !getTriplePana().contains(number)) {
                            Toast.makeText(this, "Enter a valid 3 digit pana", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A valid pana of any kind expands into its family. "123" adds 8 rows, all
                        // code 5. "550" adds 550 and 500 with code 6, and 555 and 000 with code 7.
                        ArrayList<String> panas = familyPanas(number);
                        for (String pana : panas) {
                            int type = panaType(pana);
                            String betType = type == 3 ? "5" : type == 2 ? "6" : "7";
                            slip.add(new String[]{pana, editTextPoints.getText().toString(), betType});
                        }
                    } else if (Integer.parseInt(typeCode) == 13) {
                        String number = editTextNumber.getText().toString();
                        // The code follows the length: one character gets 3, two get 4. Three
                        // characters get 7, 6 or 5 by list membership, with the triple list tested
                        // first; an unknown three-character text is refused. Other lengths add
                        // nothing.
                        if (number.length() == 1) {
                            slip.add(new String[]{number, editTextPoints.getText().toString(), "3"});
                        } else if (number.length() == 2) {
                            slip.add(new String[]{number, editTextPoints.getText().toString(), "4"});
                        } else if (number.length() == 3) {
                            String betType = "7";
                            if (!getTriplePana().contains(number)) {
                                if (getDoublePanna().contains(number)) {
                                    betType = "6";
                                } else {
                                    if (!getSinglePana().contains(number)) {
                                        Toast.makeText(this, "Enter a valid number / pana", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    betType = "5";
                                }
                            }
                            slip.add(new String[]{number, editTextPoints.getText().toString(), betType});
                        }
                    } else if (Integer.parseInt(typeCode) == 14) {
                        // Unknown text gives an empty list and a toast. "5" adds 11 jodis with
                        // code 4.
                        ArrayList<String> jodis = jodiCountList(editTextNumber.getText().toString());
                        if (jodis.isEmpty()) {
                            Toast.makeText(this, "Enter a digit 0-9", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        for (String jodi : jodis) {
                            slip.add(new String[]{jodi, editTextPoints.getText().toString(), "4"});
                        }
                    } else if (Integer.parseInt(typeCode) == 15) {
                        // Jodi Bulk adds the two characters as typed, with code 4.
                        slip.add(new String[]{editTextNumber.getText().toString(), editTextPoints.getText().toString(), "4"});
                    } else if (Integer.parseInt(typeCode) == 16) {
                        String openAnks = editTextNumber.getText().toString();
                        String closeAnks = editText_close_ank.getText().toString();
                        if (openAnks.isEmpty() || closeAnks.isEmpty()) {
                            Toast.makeText(this, "Enter Open Ank and Close Ank", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Every ordered pair, with no deduplication. "12" and "34" give 13, 14,
                        // 23, 24; "11" and "2" give 12 twice; ten digits on each side give 100
                        // rows.
                        for (int a = 0; a < openAnks.length(); a++) {
                            for (int b = 0; b < closeAnks.length(); b++) {
                                slip.add(new String[]{"" + openAnks.charAt(a) + closeAnks.charAt(b),
                                        editTextPoints.getText().toString(), "4"});
                            }
                        }
                        // The close field is cleared here; the number and points fields are
                        // cleared at the common end of this method.
                        editText_close_ank.getText().clear();
                    } else if (Integer.parseInt(typeCode) == 17) {
                        String left = editTextNumber.getText().toString();
                        String right = editText_close_ank.getText().toString();
                        if (left.isEmpty() || right.isEmpty()) {
                            Toast.makeText(this, "Enter Left digit and Right digit", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Every jodi starting with the left digit, then every jodi ending with the right one
                        LinkedHashSet<String> jodis = new LinkedHashSet<>();
                        // Left "3" and right "7" give 30 to 39 first, then 07, 17, …, 97. 37
                        // appears in both halves and the set keeps its first place, so 19 rows
                        // with code 4.
                        for (int d = 0; d <= 9; d++) {
                            jodis.add(left + d);
                        }
                        for (int d = 0; d <= 9; d++) {
                            jodis.add(d + right);
                        }
                        for (String jodi : jodis) {
                            slip.add(new String[]{jodi, editTextPoints.getText().toString(), "4"});
                        }
                        editText_close_ank.getText().clear();
                    } else if (Integer.parseInt(typeCode) == 24 || Integer.parseInt(typeCode) == 26) {
                        String first = editTextNumber.getText().toString().trim();
                        String second = editText_close_ank.getText().toString().trim();
                        // sangamAnkPana decides which field holds the pana. For type 24 the number
                        // field holds it; for type 26 the second field does.
                        String pana = sangamAnkPana ? second : first;
                        String ank = sangamAnkPana ? first : second;
                        if (!isValidPana(pana)) {
                            Toast.makeText(this, "Enter a valid 3-digit pana (e.g. 120, 100, 000)", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // matches("\\d") requires exactly one digit, so "" and "12" are refused.
                        if (!ank.matches("\\d")) {
                            Toast.makeText(this, "Enter a single-digit ank", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String betType = sangamAnkPana ? "22" : "21";
                        // Half Sangam A stores "pana-ank" with code 21, e.g. "120-3". Half Sangam
                        // B stores "ank-pana" with code 22, e.g. "3-120".
                        slip.add(new String[]{sangamAnkPana ? ank + "-" + pana : pana + "-" + ank,
                                editTextPoints.getText().toString(), betType});
                        editText_close_ank.getText().clear();
                    } else if (Integer.parseInt(typeCode) == 30) {
                        // Choice Pana on Open uses codes 5, 6 and 7. A false return leaves the
                        // inputs in place for correction.
                        if (!addChoiceBets("5", "6", "7")) return;
                    } else if (Integer.parseInt(typeCode) == 28 || Integer.parseInt(typeCode) == 29) {
                        // ankFirst comes from the type code here, not from sangamAnkPana.
                        // applySangamMode sets that flag to the same value for types 28 and 29.
                        boolean ankFirst = Integer.parseInt(typeCode) == 29;
                        String first = editTextNumber.getText().toString().trim();
                        String second = editText_close_ank.getText().toString().trim();
                        String pana = ankFirst ? second : first;
                        String ank = ankFirst ? first : second;
                        if (!isValidPana(pana)) {
                            Toast.makeText(this, "Enter a valid 3-digit pana (e.g. 120, 100, 000)", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!ank.matches("\\d")) {
                            Toast.makeText(this, "Enter a single-digit ank", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String betType = ankFirst ? "22" : "21";
                        // Example: pana "123" with ank "4" on type 28 gives 8 rows, "123-4",
                        // "128-4", …, "678-4", all with code 21. affords prices the batch before
                        // any row joins the slip.
                        ArrayList<String> family = familyPanas(pana);
                        List<String[]> bets = new ArrayList<>();
                        for (String member : family) {
                            bets.add(new String[]{ankFirst ? ank + "-" + member : member + "-" + ank,
                                    editTextPoints.getText().toString(), betType});
                        }
                        if (!affords(bets.size(), editTextPoints.getText().toString())) {
                            return;
                        }
                        slip.addAll(bets);
                        editText_close_ank.getText().clear();
                    } else if (Integer.parseInt(typeCode) == 25) {
                        String openPana = editTextNumber.getText().toString().trim();
                        String closePana = editText_close_ank.getText().toString().trim();
                        if (!isValidPana(openPana) || !isValidPana(closePana)) {
                            Toast.makeText(this, "Enter valid open and close panas (e.g. 120, 100, 000)", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Full Sangam adds one row "open-close", e.g. "120-345", with code 23.
                        slip.add(new String[]{openPana + "-" + closePana, editTextPoints.getText().toString(), "23"});
                        editText_close_ank.getText().clear();
                    } else if (Integer.parseInt(typeCode) == 27) {
                        String openPana = editTextNumber.getText().toString().trim();
                        String closePana = editText_close_ank.getText().toString().trim();
                        if (!isValidPana(openPana) || !isValidPana(closePana)) {
                            Toast.makeText(this, "Enter valid open and close panas (e.g. 120, 100, 000)", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Every open family member pairs with every close family member, up to 8 ×
                        // 8 = 64 rows. "123" with "550" gives 8 × 4 = 32.
                        ArrayList<String> openFamily = familyPanas(openPana);
                        ArrayList<String> closeFamily = familyPanas(closePana);
                        List<String[]> bets = new ArrayList<>();
                        for (String open : openFamily) {
                            for (String close : closeFamily) {
                                bets.add(new String[]{open + "-" + close, editTextPoints.getText().toString(), "23"});
                            }
                        }
                        if (!affords(bets.size(), editTextPoints.getText().toString())) {
                            return;
                        }
                        slip.addAll(bets);
                        editText_close_ank.getText().clear();
                    } else if (Integer.parseInt(typeCode) == 2) {
                        // The number watcher validated types 2 to 5 while typing, so here the text
                        // is added as is.
                        slip.add(new String[]{editTextNumber.getText().toString(), editTextPoints.getText().toString(), "4"});
                    } else if (Integer.parseInt(typeCode) == 3) {
                        slip.add(new String[]{editTextNumber.getText().toString(), editTextPoints.getText().toString(), "5"});
                    } else if (Integer.parseInt(typeCode) == 4) {
                        slip.add(new String[]{editTextNumber.getText().toString(), editTextPoints.getText().toString(), "6"});
                    } else if (Integer.parseInt(typeCode) == 5) {
                        slip.add(new String[]{editTextNumber.getText().toString(), editTextPoints.getText().toString(), "7"});
                    } else if (Integer.parseInt(typeCode) == 6) {
                        // SP DP TP: panas of the checked kinds whose digit sum ends in one of the typed digits
                        boolean sp = checkBox_sp.isChecked();
                        // For each ticked kind, a pana qualifies when the last digit of its digit
                        // sum is among the typed digits. With "7", 124 (sum 7) and 359 (sum 17)
                        // become single pana rows with code 5.
                        boolean dp = checkBox_dp.isChecked();
                        boolean tp = checkBox_tp.isChecked();
                        String digits = editTextNumber.getText().toString();
                        if (!sp && !dp && !tp) {
                            checkBox_sp.setChecked(true);
                        }
                        if (checkBox_sp.isChecked()) {
                            for (String pana : getSinglePana()) {
                                // The sum is turned into a string, and its last character is the
                                // ank compared with the typed digits.
                                String sum = String.valueOf(Integer.parseInt(pana.substring(0, 1))
                                        + Integer.parseInt(pana.substring(1, 2)) + Integer.parseInt(pana.substring(2, 3)));
                                if (digits.contains(sum.substring(sum.length() - 1))) {
                                    slip.add(new String[]{pana, editTextPoints.getText().toString(), "5"});
                                }
                            }
                        }
                        if (checkBox_dp.isChecked()) {
                            for (String pana : getDoublePanna()) {
                                String sum = String.valueOf(Integer.parseInt(pana.substring(0, 1))
                                        + Integer.parseInt(pana.substring(1, 2)) + Integer.parseInt(pana.substring(2, 3)));
                                if (digits.contains(sum.substring(sum.length() - 1))) {
                                    slip.add(new String[]{pana, editTextPoints.getText().toString(), "6"});
                                }
                            }
                        }
                        if (checkBox_tp.isChecked()) {
                            for (String pana : getTriplePana()) {
                                String sum = String.valueOf(Integer.parseInt(pana.substring(0, 1))
                                        + Integer.parseInt(pana.substring(1, 2)) + Integer.parseInt(pana.substring(2, 3)));
                                if (digits.contains(sum.substring(sum.length() - 1))) {
                                    slip.add(new String[]{pana, editTextPoints.getText().toString(), "7"});
                                }
                            }
                        }
                    } else if (Integer.parseInt(typeCode) == 7) {
                        // SP Motor: single panas made only of the typed digits
                        String digits = editTextNumber.getText().toString();
                        // Fewer than four motor digits are refused with a toast.
                        if (digits.length() < 4) {
                            Toast.makeText(this, "Motor length must be greater than 3", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        for (String pana : getSinglePana()) {
                            // A pana qualifies when each of its digits occurs in the typed digits.
                            // "1234" gives 123, 124, 134 and 234 from the single list.
                            if (digits.contains(pana.substring(0, 1)) && digits.contains(pana.substring(1, 2))
                                    && digits.contains(pana.substring(2, 3))) {
                                slip.add(new String[]{pana, editTextPoints.getText().toString(), "5"});
                            }
                        }
                    } else if (Integer.parseInt(typeCode) == 8) {
                        // DP Motor: double panas made only of the typed digits
                        String digits = editTextNumber.getText().toString();
                        if (digits.length() < 4) {
                            Toast.makeText(this, "Motor length must be greater than 3", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        for (String pana : getDoublePanna()) {
                            // Same test over the double list. "1234" yields 112 and 344, among
                            // others.
                            if (digits.contains(pana.substring(0, 1)) && digits.contains(pana.substring(1, 2))
                                    && digits.contains(pana.substring(2, 3))) {
                                slip.add(new String[]{pana, editTextPoints.getText().toString(), "6"});
                            }
                        }
                    } else if (Integer.parseInt(typeCode) == 9) {
                        // `i` comes from the cards: 2 adds the odd digits and 1 the even digits,
                        // each with code 3. With no card chosen, a toast shows and no rows are
                        // added, but the method still reaches the common end and clears the
                        // fields.
                        if (i == 2) {
                            for (String digit : new String[]{"1", "3", "5", "7", "9"}) {
                                slip.add(new String[]{digit, editTextPoints.getText().toString(), "3"});
                            }
                        } else if (i == 1) {
                            for (String digit : new String[]{"0", "2", "4", "6", "8"}) {
                                slip.add(new String[]{digit, editTextPoints.getText().toString(), "3"});
                            }
                        } else if (i == 0) {
                            Toast.makeText(this, "Please select Odd or Even", Toast.LENGTH_SHORT).show();
                        }
                    } else if (Integer.parseInt(typeCode) == 10) {
                        // These family lists must stay in the same order as familyJodiLabels in onCreate and
                        // families in onItemSelected. Position 0 is the prompt and matches no
                        // family.
                        String selected = jd_spinner.getSelectedItem().toString();
                        // Family lookup by the spinner's label. "12" gives 12, 17, 21, 26, 62, 67,
                        // 71, 76 with code 4. The prompt matches no label, so nothing is added.
                        String[] family = null;
                        if (selected.equals("12")) {
                            family = new String[]{"12", "17", "21", "26", "62", "67", "71", "76"};
                        } else if (selected.equals("13")) {
                            family = new String[]{"13", "18", "31", "36", "63", "68", "81", "86"};
                        } else if (selected.equals("14")) {
                            family = new String[]{"14", "19", "41", "46", "64", "69", "91", "96"};
                        } else if (selected.equals("15")) {
                            family = new String[]{"01", "06", "10", "15", "51", "56", "60", "65"};
                        } else if (selected.equals("23")) {
                            family = new String[]{"23", "28", "32", "37", "73", "78", "82", "87"};
                        } else if (selected.equals("24")) {
                            family = new String[]{"24", "29", "42", "47", "74", "79", "92", "97"};
                        } else if (selected.equals("25")) {
                            family = new String[]{"02", "07", "20", "25", "52", "57", "70", "75"};
                        } else if (selected.equals("34")) {
                            family = new String[]{"34", "39", "43", "48", "84", "89", "93", "98"};
                        } else if (selected.equals("35")) {
                            family = new String[]{"03", "08", "30", "35", "53", "58", "80", "85"};
                        } else if (selected.equals("45")) {
                            family = new String[]{"04", "09", "40", "45", "54", "59", "90", "95"};
                        }
                        if (family != null) {
                            for (String jodi : family) {
                                slip.add(new String[]{jodi, editTextPoints.getText().toString(), "4"});
                            }
                            // Resetting to the prompt makes onItemSelected hide Add again, so each
                            // family needs a fresh pick.
                            jd_spinner.setSelection(0);
                            textViewOe.setVisibility(View.GONE);
                        }
                    } else if (Integer.parseInt(typeCode) == 11) {
                        // Red Jodi: i = 2 adds the ten doubled jodis and i = 1 the ten Cut jodis.
                        // With i = 0 nothing is added and no message is shown.
                        if (i == 2) {
                            for (String jodi : new String[]{"11", "22", "33", "44", "55", "66", "77", "88", "99", "00"}) {
                                slip.add(new String[]{jodi, editTextPoints.getText().toString(), "4"});
                            }
                        } else if (i == 1) {
                            for (String jodi : new String[]{"16", "61", "27", "72", "38", "83", "49", "94", "50", "05"}) {
                                slip.add(new String[]{jodi, editTextPoints.getText().toString(), "4"});
                            }
                        }
                    }
                    // Setting the adapter again rebinds the whole list to the current slip.
                    recyclerView.setAdapter(adapter);
                } else if (radioButtonClose.isChecked()) {
                    if (Integer.parseInt(typeCode) == 1 || Integer.parseInt(typeCode) == 12) {
                        // Single Digit and Single Digit Bulk on Close get code 8.
                        slip.add(new String[]{editTextNumber.getText().toString(), editTextPoints.getText().toString(), "8"});
                    } else if (Integer.parseInt(typeCode) == 18) {
                        ArrayList<String> panas = singlePanaByAnk(editTextNumber.getText().toString());
                        for (String pana : panas) {
                            slip.add(new String[]{pana, editTextPoints.getText().toString(), "9"});
                        }
                    } else if (Integer.parseInt(typeCode) == 19) {
                        ArrayList<String> panas = doublePanaByAnk(editTextNumber.getText().toString());
                        for (String pana : panas) {
                            slip.add(new String[]{pana, editTextPoints.getText().toString(), "10"});
                        }
                    } else if (Integer.parseInt(typeCode) == 20) {
                        ArrayList<String> panas = twoDigitPanas(editTextNumber.getText().toString());
                        for (String pana : panas) {
                            int type = panaType(pana);
                            String betType = type == 3 ? "9" : type == 2 ? "10" : "11";
                            slip.add(new String[]{pana, editTextPoints.getText().toString(), betType});
                        }
                    } else if (Integer.parseInt(typeCode) == 22) {
                        ArrayList<String> panas = singlePanaCommon(editTextNumber.getText().toString());
                        for (String pana : panas) {
                            slip.add(new String[]{pana, editTextPoints.getText().toString(), "9"});
                        }
                    } else if (Integer.parseInt(typeCode) == 23) {
                        ArrayList<String> panas = doublePanaCommon(editTextNumber.getText().toString());
                        for (String pana : panas) {
                            slip.add(new String[]{pana, editTextPoints.getText().toString(), "10"});
                        }
                    } else if (Integer.parseInt(typeCode) == 21) {
                        String number = editTextNumber.getText().toString();
                        if (number.length() != 3 || !getSinglePana().contains(number) && !getDoublePanna().contains(number)
                                && !getTriplePana().contains(number)) {
                            Toast.makeText(this, "Enter a valid 3 digit pana", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ArrayList<String> panas = familyPanas(number);
                        for (String pana : panas) {
                            int type = panaType(pana);
                            String betType = type == 3 ? "9" : type == 2 ? "10" : "11";
                            slip.add(new String[]{pana, editTextPoints.getText().toString(), betType});
                        }
                    } else if (Integer.parseInt(typeCode) == 13) {
                        // On Close, All in one accepts one digit (code 8) or a three-digit pana
                        // (11, 10 or 9, triple tested first). A jodi is refused with a toast.
                        String number = editTextNumber.getText().toString();
                        if (number.length() == 1) {
                            slip.add(new String[]{number, editTextPoints.getText().toString(), "8"});
                        } else {
                            if (number.length() == 2) {
                                Toast.makeText(this, "Jodi is not allowed on Close", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (number.length() == 3) {
                                String betType = "9";
                                if (getTriplePana().contains(number)) {
                                    betType = "11";
                                } else if (getDoublePanna().contains(number)) {
                                    betType = "10";
                                } else if (!getSinglePana().contains(number)) {
                                    Toast.makeText(this, "Enter a valid number / pana", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                slip.add(new String[]{number, editTextPoints.getText().toString(), betType});
                            }
                        }
                    } else if (Integer.parseInt(typeCode) == 3) {
                        slip.add(new String[]{editTextNumber.getText().toString(), editTextPoints.getText().toString(), "9"});
                    } else if (Integer.parseInt(typeCode) == 4) {
                        slip.add(new String[]{editTextNumber.getText().toString(), editTextPoints.getText().toString(), "10"});
                    } else if (Integer.parseInt(typeCode) == 5) {
                        slip.add(new String[]{editTextNumber.getText().toString(), editTextPoints.getText().toString(), "11"});
                    } else if (Integer.parseInt(typeCode) == 6) {
                        // SP DP TP on Close makes the same selection as on Open, with codes 9, 10
                        // and 11.
                        boolean sp = checkBox_sp.isChecked();
                        boolean dp = checkBox_dp.isChecked();
                        boolean tp = checkBox_tp.isChecked();
                        String digits = editTextNumber.getText().toString();
                        if (!sp && !dp && !tp) {
                            checkBox_sp.setChecked(true);
                        }
                        if (checkBox_sp.isChecked()) {
                            for (String pana : getSinglePana()) {
                                String sum = String.valueOf(Integer.parseInt(pana.substring(0, 1))
                                        + Integer.parseInt(pana.substring(1, 2)) + Integer.parseInt(pana.substring(2, 3)));
                                if (digits.contains(sum.substring(sum.length() - 1))) {
                                    slip.add(new String[]{pana, editTextPoints.getText().toString(), "9"});
                                }
                            }
                        }
                        if (checkBox_dp.isChecked()) {
                            for (String pana : getDoublePanna()) {
                                String sum = String.valueOf(Integer.parseInt(pana.substring(0, 1))
                                        + Integer.parseInt(pana.substring(1, 2)) + Integer.parseInt(pana.substring(2, 3)));
                                if (digits.contains(sum.substring(sum.length() - 1))) {
                                    slip.add(new String[]{pana, editTextPoints.getText().toString(), "10"});
                                }
                            }
                        }
                        if (checkBox_tp.isChecked()) {
                            for (String pana : getTriplePana()) {
                                String sum = String.valueOf(Integer.parseInt(pana.substring(0, 1))
                                        + Integer.parseInt(pana.substring(1, 2)) + Integer.parseInt(pana.substring(2, 3)));
                                if (digits.contains(sum.substring(sum.length() - 1))) {
                                    slip.add(new String[]{pana, editTextPoints.getText().toString(), "11"});
                                }
                            }
                        }
                    } else if (Integer.parseInt(typeCode) == 7) {
                        // Motor on Close uses the same digit test with codes 9 (single) and 10
                        // (double).
                        String digits = editTextNumber.getText().toString();
                        if (digits.length() < 4) {
                            Toast.makeText(this, "Motor length must be greater than 3", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        for (String pana : getSinglePana()) {
                            if (digits.contains(pana.substring(0, 1)) && digits.contains(pana.substring(1, 2))
                                    && digits.contains(pana.substring(2, 3))) {
                                slip.add(new String[]{pana, editTextPoints.getText().toString(), "9"});
                            }
                        }
                    } else if (Integer.parseInt(typeCode) == 8) {
                        String digits = editTextNumber.getText().toString();
                        if (digits.length() < 4) {
                            Toast.makeText(this, "Motor length must be greater than 3", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        for (String pana : getDoublePanna()) {
                            if (digits.contains(pana.substring(0, 1)) && digits.contains(pana.substring(1, 2))
                                    && digits.contains(pana.substring(2, 3))) {
                                slip.add(new String[]{pana, editTextPoints.getText().toString(), "10"});
                            }
                        }
                    } else if (Integer.parseInt(typeCode) == 9) {
                        // Odd Even on Close adds the same five digits with code 8.
                        if (i == 2) {
                            for (String digit : new String[]{"1", "3", "5", "7", "9"}) {
                                slip.add(new String[]{digit, editTextPoints.getText().toString(), "8"});
                            }
                        } else if (i == 1) {
                            for (String digit : new String[]{"0", "2", "4", "6", "8"}) {
                                slip.add(new String[]{digit, editTextPoints.getText().toString(), "8"});
                            }
                        } else if (i == 0) {
                            Toast.makeText(this, "Please select Odd or Even", Toast.LENGTH_SHORT).show();
                        }
                    } else if (Integer.parseInt(typeCode) == 30) {
                        // Choice Pana on Close uses codes 9, 10 and 11.
                        if (!addChoiceBets("9", "10", "11")) return;
                    }
                    recyclerView.setAdapter(adapter);
                }
                // markAdded receives the slip index of the first new row. These lists show the
                // newest first, so the view scrolls to position 0 to show it and plays a tap
                // haptic.
                if (adapter.isNewestFirst() && slip.size() > size) {
                    adapter.markAdded(size);
                    recyclerView.scrollToPosition(0);
                    recyclerView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
                String bids = String.valueOf(slip.size());
                // The submit label's total uses Integer.parseInt on each row's points. Three rows
                // of 10 give "SUBMIT (Bids : 3, Amt : 30)".
                int amount = 0;
                for (int k = 0; k < slip.size(); k++) {
                    amount += Integer.parseInt(slip.get(k)[1]);
                }
                // Both fields are cleared after any add that gets this far. The bulk and pad flows
                // restore points right after.
                editTextNumber.getText().clear();
                editTextPoints.getText().clear();
                editTextNumber.requestFocus();
                buttonSubmit.setText("SUBMIT (Bids : " + bids + ", Amt : " + amount + ")");
                return;
            }
            // Reached when this entry plus the slip already present exceeds the balance.
            ResultDialog.error(this, getString(R.string.sgp_low_balance_title), getString(R.string.sgp_low_balance_body));
            editTextNumber.getText().clear();
            editTextPoints.getText().clear();
            editTextNumber.requestFocus();
            return;
        }
        // Reached when this entry alone exceeds tb.
        ResultDialog.error(this, getString(R.string.sgp_low_balance_title), getString(R.string.sgp_low_balance_body));
        editTextNumber.getText().clear();
        editTextPoints.getText().clear();
        editTextNumber.requestFocus();
    }

    private void onSubmitClicked(View view) {
        // Disabled first so a second tap cannot start another submission. It is enabled again on
        // low balance, when the dialog is cancelled, or at the end of placeBets.
        buttonSubmit.setEnabled(false);
        // A negative slipRemaining means the slip costs more than the on-screen balance. Wallet
        // 100 with a slip total of 130 passes 30 to lowBalance.
        if (slip.size() != 0 && slipRemaining() < 0.0F) {
            buttonSubmit.setEnabled(true);
            hideKeyboard(this);
            lowBalance(-slipRemaining());
            return;
        }
        if (slip.size() != 0) {
            hideKeyboard(this);
            ViewGroup root = findViewById(android.R.id.content);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.game_dialog, root, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            builder.setCancelable(false);
            AlertDialog alertDialog = builder.create();
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            TextView gameCount = dialogView.findViewById(R.id.no_of_game);
            TextView gameAmount = dialogView.findViewById(R.id.total_game_amount);
            TextView walletAmount = dialogView.findViewById(R.id.wallet_amount);
            TextView afterDeduction = dialogView.findViewById(R.id.after_deduction);
            TextView gameTitle = dialogView.findViewById(R.id.game_title);
            // If neither radio button is checked, ocstatus keeps whatever value it had before.
            if (radioButtonOpen.isChecked()) {
                ocstatus = "Open";
            } else if (radioButtonClose.isChecked()) {
                ocstatus = "Close";
            }
            // Jackpot gets a fixed title; other markets show the name followed by Open or Close.
            gameTitle.setText(gameName.equals("Jackpot") ? "SG Jackpot" : gameName + " " + ocstatus);
            gameCount.setText(String.valueOf(slip.size()));
            // tamt is rebuilt from zero as an integer sum of the slip's points.
            tamt = 0;
            for (int k = 0; k < slip.size(); k++) {
                tamt = Integer.parseInt(slip.get(k)[1]) + tamt;
            }
            gameAmount.setText(String.valueOf(tamt));
            try {
                tb = Float.parseFloat(settings.getString("wallet", ""));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            walletAmount.setText(textViewWallet.getText());
            // d is the balance after deduction, e.g. 500 − 130 = 370.0. placeBets writes it to
            // preferences and to the screen.
            d = Float.parseFloat(textViewWallet.getText().toString()) - tamt;
            afterDeduction.setText(String.valueOf(d));
            // The review list shows the slip in its current order, before placeBets reverses it.
            BidReviewAdapter.attach((RecyclerView) dialogView.findViewById(R.id.bid_list), slip);
            alertDialog.show();
            BidReviewAdapter.sizeDialog(alertDialog);
            dialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
                buttonSubmit.setEnabled(true);
                alertDialog.dismiss();
            });
            // Save runs placeBets. The dialog stays open until placeBets dismisses it.
            dialogView.findViewById(R.id.btn_save).setOnClickListener(v -> placeBets(dialogView, gameTitle, alertDialog, v));
        }
    }

    private void placeBets(View dialogView, TextView titleView, AlertDialog dialog, View v) {
        // The progress text is a plural string chosen by the number of bids.
        progress.setMessage(getResources().getQuantityString(R.plurals.bet_placing, slip.size(), slip.size()));
        progress.show();
        // Save is disabled so a second tap cannot send the same slip twice.
        dialogView.findViewById(R.id.btn_save).setEnabled(false);

        // The wallet is lowered locally by the slip total (d, worked out in onSubmitClicked)
        // before the server answers. Only a refusal seen in deleteGames, or a failed Jackpot bid,
        // adds it back through restoreWallet.
        editor.putString("wallet", String.valueOf(d));
        // commit writes synchronously, so the lowered wallet is stored before any request starts.
        editor.commit();
        textViewWallet.setText("" + d);

        // Totals and the market line are copied into locals because the callbacks run after slip
        // has been cleared below.
        int totalGames = slip.size();
        int totalAmount = this.tamt;
        String marketLine = titleView.getText().toString();
        // The slip is reversed in place before the payloads are built. Each request therefore
        // lists the bids in the opposite order to slip as it stood. Every reader below works on
        // the reversed list.
        Collections.reverse(slip);

        JSONArray bulkArray = new JSONArray();
        try {
            if (gameName.equals("Jackpot")) {
                // Jackpot bets go one request each; the result shows once all have answered
                final int[] done = {0};
                // One-element arrays let the anonymous callbacks update shared counters. Retrofit
                // on Android delivers these callbacks on the main thread, so the increments run
                // one at a time.
                final int[] bad  = {0};
                final int[] lost = {0};
                // Fixed count of expected answers. The slip is non-empty here because
                // onSubmitClicked shows the dialog only then.
                final int sent = slip.size();
                for (int i = 0; i < sent; i++) {
                    // Points are parsed per bid so a failed bid adds exactly its own points to
                    // lost.
                    final int pts = Integer.parseInt(slip.get(i)[1]);
                    // The bid values are read here inside the loop, before slip.clear() runs
                    // below. Each queued call therefore already has its own points and number.
                    UrlFile.getInstance1().getMyApi1().sendGames(mob, usessid, slip.get(i)[1], gamePos, slip.get(i)[0], "ab")
                        .enqueue(new Callback<PlayGames>() {
                            @Override
                            public void onResponse(Call<PlayGames> call, Response<PlayGames> response) {
                                PlayGames body = response.body();
                                // A null body, a null status or any status other than "true"
                                // counts as failed, and its points are owed back. When the last
                                // answer arrives, owed points go back through restoreWallet before
                                // the result shows. Example: three bids of 10 with one failure
                                // restore 10 and report 2 placed, 1 failed.
                                if (body==null||body.getStatus()==null||!body.getStatus().equals("true")) { bad[0]++; lost[0] += pts; }
                                if (++done[0]==sent) { if (lost[0] > 0) restoreWallet(lost[0]); betResult(sent-bad[0],bad[0],totalAmount,marketLine); }
                            }
                            @Override
                            public void onFailure(Call<PlayGames> call, Throwable t) {
                                // A network failure counts the same as a refused bid.
                                bad[0]++;
                                lost[0] += pts;
                                if (++done[0]==sent) { if (lost[0] > 0) restoreWallet(lost[0]); betResult(sent-bad[0],bad[0],totalAmount,marketLine); }
                            }
                        });
                }
            } else if (gameName.equals("Starline")) {
                for (int i = 0; i < slip.size(); i++) {
                    // Each Starline bid becomes one object: str1 is "ks" plus gamePos, str2 the
                    // number, str3 the bet code, str4 the points, str5 mob and str6 the session.
                    // All objects go in one bulk request.
                    JSONObject obj = new JSONObject();
                    obj.put("str1", "ks" + gamePos);
                    obj.put("str2", slip.get(i)[0]);
                    obj.put("str3", slip.get(i)[2]);
                    obj.put("str4", slip.get(i)[1]);
                    obj.put("str5", mob);
                    obj.put("str6", usessid);
                    bulkArray.put(obj);
                }
                deleteGames(bulkArray.toString(), totalGames, totalAmount, marketLine);
            } else {
                for (int i = 0; i < slip.size(); i++) {
                    // Other markets send the same fields with a "kg" prefix, plus str7 holding the
                    // game type code.
                    JSONObject obj = new JSONObject();
                    obj.put("str1", "kg" + gamePos);
                    obj.put("str2", slip.get(i)[0]);
                    obj.put("str3", slip.get(i)[2]);
                    obj.put("str4", slip.get(i)[1]);
                    obj.put("str5", mob);
                    obj.put("str6", usessid);
                    obj.put("str7", typeCode);
                    bulkArray.put(obj);
                }
                deleteGames(bulkArray.toString(), totalGames, totalAmount, marketLine);
            }
        } catch (JSONException e) {
            // A JSONException shows the generic failure; the slip is still cleared below.
            e.printStackTrace();
            betFailed(getString(R.string.bet_unknown_body));
        }

        // Cleared right after the requests are enqueued. The payloads were already built from
        // strings, so the running requests do not depend on slip.
        slip.clear();
        recyclerView.setAdapter(null);
        buttonSubmit.setText("SUBMIT");
        // For pad types this clears the key badges and points; for others it does nothing.
        resetSpCommonPad();
        editTextNumber.requestFocus();
        buttonSubmit.setEnabled(true);
        dialog.dismiss();
    }

    // Sends the bulk bet list; despite its name this places the games
    public void deleteGames(String games, int bids, int total, String market) {
        UrlFile.getInstance1().getMyApi1().gamesDelete(games).enqueue(new Callback<PlayKgGames>() {
            @Override
            public void onResponse(Call<PlayKgGames> call, Response<PlayKgGames> response) {
                PlayKgGames body = response.body();
                // Status "true" means all bids were placed. Any other non-null status is a
                // refusal: the full deducted total is added back and the server's message is
                // shown. A null body or status, or a network failure, shows the generic message
                // and leaves the lowered wallet as it is.
                if (body != null && body.getStatus() != null) {
                    if (body.getStatus().equals("true")) {
                        betResult(bids, 0, total, market);
                        return;
                    }
                    restoreWallet(total);
                    betFailed(body.getMessage());
                    return;
                }
                betFailed(getString(R.string.bet_unknown_body));
            }

            @Override
            public void onFailure(Call<PlayKgGames> call, Throwable t) {
                betFailed(getString(R.string.bet_unknown_body));
            }
        });
    }

    private void dismissProgress() {
        // Exceptions from dismiss are swallowed, e.g. when the window is already gone.
        try {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void betFailed(String message) {
        dismissProgress();
        // No dialog is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // A null or blank server message is replaced by the generic text.
        ResultDialog.failed(this).title(getString(R.string.bet_failed_title))
                .message(message == null || message.trim().isEmpty() ? getString(R.string.bet_unknown_body) : message)
                .button(getString(android.R.string.ok), null).show();
    }

    private void betResult(int placed, int failed, int total, String market) {
        dismissProgress();
        if (isFinishing()) {
            return;
        }
        // Zero placed bids, as when every Jackpot bid failed, is shown as a failure.
        if (placed <= 0) {
            betFailed(getString(R.string.bet_none_body));
            return;
        }
        // The title's plural follows the placed count. A partial result's message includes the
        // failed count.
        ResultDialog dialog = ResultDialog.success(this)
                .title(getResources().getQuantityString(R.plurals.bet_placed_title, placed, placed))
                .message(failed > 0 ? getString(R.string.bet_partial_body, failed)
                        : getString(R.string.bet_placed_body));
        // A partial success lists market, placed count and total with a rupee sign; a full success
        // uses emphasis instead.
        if (failed > 0) {
            dialog.detail(getString(R.string.bet_market), market).detail(getString(R.string.bet_count), String.valueOf(placed))
                    .detail(getString(R.string.bet_total), "\u20b9" + total);
        } else {
            dialog.emphasis();
        }
        // "Play more" returns to the selection grid; the secondary button opens history.
        dialog.button(getString(R.string.bet_play_more), () -> backToBetGrid())
                .secondary(getString(R.string.bet_view_history), () -> openHistory());
        dialog.show();
    }

    // Puts the deducted amount back after the server refused the bets
    private void restoreWallet(int amount) {
        try {
            // Adds to the on-screen balance, not to d. Example: "370.0" plus 130 gives 500.0,
            // which is saved and shown. If the screen value does not parse, both stay unchanged.
            float wallet = Float.parseFloat(textViewWallet.getText().toString()) + amount;
            editor.putString("wallet", String.valueOf(wallet));
            editor.commit();
            textViewWallet.setText("" + wallet);
        } catch (NumberFormatException e) {
        }
    }

    private void lowBalance(float shortBy) {
        // Totals the slip's points for the message. Its arguments are the total, the total minus
        // the shortfall (the balance), and the shortfall rounded up. Example: total 130 with
        // shortBy 30 shows 130, 100 and 30; a shortBy of 12.5 shows 13.
        float total = 0.0F;
        for (int k = 0; k < slip.size(); k++) {
            try {
                total += Float.parseFloat(slip.get(k)[1]);
            } catch (NumberFormatException e) {
            }
        }
        ResultDialog.failed(this).title(getString(R.string.bet_low_balance_title))
                .message(getString(R.string.bet_low_balance_body, money(total), money(total - shortBy),
                        money((float) Math.ceil(shortBy))))
                .button(getString(R.string.bet_add_money), () -> openAddMoney())
                .secondary(getString(android.R.string.ok), null).show();
    }

    private static String money(float amount) {
        // Whole amounts print without decimals: 5.0 gives "5" and 5.25 gives "5.25". Locale.US
        // keeps the point as the separator.
        if (amount == Math.floor(amount)) {
            return String.valueOf((long) amount);
        }
        return String.format(Locale.US, "%.2f", amount);
    }

    private void suggestsingle() {
        // The dropdown of single panas opens after one typed character. Types 3 and 6 use it.
        ArrayAdapter<String> suggestions = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, getSinglePana());
        editTextNumber.setThreshold(1);
        editTextNumber.setAdapter(suggestions);
    }

    private void suggestdouble() {
        ArrayAdapter<String> suggestions = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, getDoublePanna());
        editTextNumber.setThreshold(1);
        editTextNumber.setAdapter(suggestions);
    }

    private void suggesttriple() {
        ArrayAdapter<String> suggestions = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, getTriplePana());
        editTextNumber.setThreshold(1);
        editTextNumber.setAdapter(suggestions);
    }

    private void suggestjodi() {
        ArrayAdapter<String> suggestions = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, getJD());
        editTextNumber.setThreshold(1);
        editTextNumber.setAdapter(suggestions);
    }

    public static void hideKeyboard(Activity activity) {
        // When nothing has focus, the window token of a new View is passed instead.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        imm.hideSoftInputFromWindow((currentFocus == null ? new View(activity) : currentFocus).getWindowToken(), 0);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        imm.hideSoftInputFromWindow((currentFocus == null ? new View(this) : currentFocus).getWindowToken(), 0);
    }

    /**
     * Taps on slip rows are ignored.
     */
    @Override
    public void onItemClick(View view, int position) {
    }

    // Family Jodi spinner: show the jodis of the picked family
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The prompt hides Add. Positions 1 to 10 show families[position − 1] with spaced letters
        // and reveal Add. For example, position 1 ("12") shows 12, 17, 21, 26, 62, 67, 71, 76.
        // These strings are for display only; onAddButtonClicked keeps its own copy of each
        // family.
        if (position == 0) {
            buttonAdd.setVisibility(View.GONE);
            return;
        }
        String[] families = {
                " 12, 17, 21, 26, 62, 67, 71, 76 ",
                " 13, 18, 31, 36, 63, 68, 81, 86 ",
                " 14, 19, 41, 46, 64, 69, 91, 96 ",
                " 01, 06, 10, 15, 51, 56, 60, 65 ",
                " 23, 28, 32, 37, 73, 78, 82, 87 ",
                " 24, 29, 42, 47, 74, 79, 92, 97 ",
                " 02, 07, 20, 25, 52, 57, 70, 75 ",
                " 34, 39, 43, 48, 84, 89, 93, 98 ",
                " 03, 08, 30, 35, 53, 58, 80, 85 ",
                " 04, 09, 40, 45, 54, 59, 90, 95 "};
        if (position >= 1 && position <= 10) {
            textViewOe.setVisibility(View.VISIBLE);
            textViewOe.setLetterSpacing(0.1F);
            textViewOe.setText(families[position - 1]);
            buttonAdd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
