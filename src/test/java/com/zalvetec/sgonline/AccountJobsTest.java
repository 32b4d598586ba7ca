package com.zalvetec.sgonline;

import static com.zalvetec.sgonline.StartJobsTest.app;
import static com.zalvetec.sgonline.StartJobsTest.clock;
import static com.zalvetec.sgonline.StartJobsTest.cls;
import static com.zalvetec.sgonline.StartJobsTest.dialogText;
import static com.zalvetec.sgonline.StartJobsTest.launcher;
import static com.zalvetec.sgonline.StartJobsTest.shown;
import static com.zalvetec.sgonline.StartJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.zalvetec.sgonline.api.files.AuthToken;
import com.zalvetec.sgonline.api.files.MyApi;
import com.zalvetec.sgonline.api.files.UrlFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, quick login, forgot M-PIN, registration, OTP, forgot and change password, security settings, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Rule public StandIn standIn = new StandIn();

    private static final String MOB = "9876543210", PASS = "secret1";

    @Before
    public void notificationsAllowed() {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The activities started since the last look, in the order they were started. */
    private static java.util.List<Intent> started() {
        java.util.LinkedList<Intent> all = new java.util.LinkedList<>();
        StandIn.waitFor(() -> true);
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) all.addFirst(i);
        return all;
    }

    private static MyApi api() {
        return UrlFile.getInstance1().getMyApi1();
    }

    /** An account on the server, registered from the given phone. */
    private static void register(String mobile, String device) throws Exception {
        api().registerUser("Asha", mobile, PASS, device, "", "", "", "").execute();
    }

    /** Whether the phone has a fingerprint enrolled. */
    private static void fingerprint(boolean enrolled) {
        ((ShadowBiometricManager) Shadow.extract(app().getSystemService(BiometricManager.class))).setCanAuthenticate(enrolled);
    }

    private static boolean canLogIn(String mobile, String password) throws Exception {
        return "true".equals(api().usrLogin(mobile, password, "", "", DevGate.deviceId(app()), "15").execute().body().getStatus());
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        StandIn.waitFor(() -> true);
    }

    /** Taps the digits on the M-PIN keypad on top; the sheet takes the PIN 120 ms after the fourth. */
    private static void pin(String digits) {
        Dialog d = ShadowDialog.getLatestDialog();
        int[] keys = {R.id.mk_0, R.id.mk_1, R.id.mk_2, R.id.mk_3, R.id.mk_4, R.id.mk_5, R.id.mk_6, R.id.mk_7, R.id.mk_8, R.id.mk_9};
        for (char c : digits.toCharArray()) d.findViewById(keys[c - '0']).performClick();
        clock(150);
    }

    private static Login login(Intent i) {
        return StandIn.launch(i);
    }

    private static Intent loginIntent() {
        return new Intent(app(), Login.class);
    }

    private static void submit(Login a, String mobile, String password) {
        type(a, R.id.mobile_num, mobile);
        type(a, R.id.user_password, password);
        a.findViewById(R.id.btn_login).performClick();
    }

    // ------------------------------------------------------------------ login

    @Test
    public void loginWithMobileAndPasswordOpensTheDrawer() throws Exception {
        register(MOB, null);
        StandIn.launch(launcher());
        Login a = login(StandIn.nextStarted());
        submit(a, MOB, PASS);
        Intent next = StandIn.nextStarted();
        assertEquals(DrawerActivity.class.getName(), cls(next));
        assertFalse(next.hasExtra("open"));
        assertEquals(MOB, prefs().getString("umob", ""));
        assertEquals(PASS, prefs().getString("strp", ""));
        assertEquals(DevGate.deviceId(app()) + StandIn.TOKEN, prefs().getString("usessid", ""));   // the phone's id and messaging token
        assertFalse(AuthToken.get().isEmpty());
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginPassesTheOpenExtraOnAndTheDemoNumberOpensTheDemoScreen() throws Exception {
        register(MOB, null);
        register("2222222222", null);
        submit(login(loginIntent().putExtra("open", "passbook")), MOB, PASS);
        Intent next = StandIn.nextStarted();
        assertEquals(DrawerActivity.class.getName(), cls(next));
        assertEquals("passbook", next.getStringExtra("open"));

        submit(login(loginIntent().putExtra("open", "passbook")), "2222222222", PASS);
        assertEquals(MainDActivity.class.getName(), cls(StandIn.nextStarted()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage_emptyFieldsAreNotSent() throws Exception {
        register(MOB, null);
        Login a = login(loginIntent());
        submit(a, "", PASS);
        assertEquals("Enter mobile number", error(a, R.id.mobile_num));
        submit(a, MOB, "");
        assertEquals("Enter password", error(a, R.id.user_password));
        assertNull(ShadowDialog.getLatestDialog());

        submit(a, MOB, "guess");
        assertEquals("Wrong mobile number or password", shown(R.id.card_title));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void accountBoundToAnotherPhoneRequestsAKeyThenOpensOtp() throws Exception {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "this-phone");
        register(MOB, "other-phone");
        Login a = login(loginIntent());
        submit(a, MOB, PASS);
        assertTrue(shown(R.id.card_title).startsWith("This account is signed in on another phone"));
        assertEquals("Request Key", dialogText(R.id.card_otime));
        click(R.id.card_otime);
        Intent otp = StandIn.nextStarted();
        assertEquals(OTPActivity.class.getName(), cls(otp));
        assertEquals("2", otp.getStringExtra("otype"));
        assertEquals(MOB, otp.getStringExtra("rmob"));

        // With keys from the admin (vdev "0"), the OTP screen opens with a WhatsApp message to the admin.
        standIn.server.set("vdev", "0");
        submit(a, MOB, PASS);
        shown(R.id.card_title);
        click(R.id.card_otime);
        StandIn.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        java.util.List<Intent> next = started();
        assertEquals("0", next.get(0).getStringExtra("otype"));
        assertTrue(next.get(1).getDataString().startsWith("https://wa.me/919000000000?text="));
    }

    // ------------------------------------------------------------------ quick login

    @Test
    public void mpinSheetLogsInWithTheSavedSession() throws Exception {
        standIn.signIn(MOB, PASS);
        Mpin.set(app(), "2468");
        String salt = prefs().getString("mpin_salt", ""), hash = prefs().getString("mpin_hash", "");
        assertEquals(32, salt.length());
        assertEquals(java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-256")
                .digest((salt + ":2468").getBytes("UTF-8"))), hash);

        login(loginIntent());
        assertEquals("Enter M-PIN", dialogText(R.id.tv_mpin_title));
        assertEquals("Account " + MOB, dialogText(R.id.tv_mpin_sub));
        pin("2468");
        assertEquals(DrawerActivity.class.getName(), cls(StandIn.nextStarted()));
    }

    @Test
    public void fiveWrongMpinsCloseTheSheet() throws Exception {
        standIn.signIn(MOB, PASS);
        Mpin.set(app(), "2468");
        Login a = login(loginIntent());
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (int left = 4; left >= 1; left--) {
            pin("1357");
            assertEquals("Wrong M-PIN. " + left + " tries left.", dialogText(R.id.tv_mpin_err));
        }
        pin("1357");
        assertFalse(sheet.isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());

        a.findViewById(R.id.btn_mpin).performClick();   // a fresh sheet, five fresh tries
        pin("2468");
        assertEquals(DrawerActivity.class.getName(), cls(StandIn.nextStarted()));
    }

    @Test
    public void fingerprintLogsInAndItsMpinButtonSwitchesToTheSheet() throws Exception {
        standIn.signIn(MOB, PASS);
        prefs().edit().putBoolean("biometric_login", true).commit();
        fingerprint(true);
        Login a = login(loginIntent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_biometric).getVisibility());
        StandIn.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(DrawerActivity.class.getName(), cls(StandIn.nextStarted()));

        Mpin.set(app(), "2468");
        a = login(loginIntent());
        StandIn.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(13, "Use M-PIN");
        assertEquals("Enter M-PIN", shown(R.id.tv_mpin_title));
    }

    // ------------------------------------------------------------------ forgot M-PIN

    @Test
    public void forgotMpinChecksAnOtpThenSetsANewMpin() throws Exception {
        standIn.signIn(MOB, PASS);
        Mpin.set(app(), "2468");
        login(loginIntent());
        click(R.id.btn_mpin_forgot);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.otp_input) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        TextView err = otp.findViewById(R.id.otp_error);
        EditText code = otp.findViewById(R.id.otp_input);
        assertEquals("Enter the OTP sent to " + MOB, dialogText(R.id.otp_sub));
        otp.findViewById(R.id.otp_verify).performClick();
        assertEquals("Enter the OTP", err.getText().toString());
        code.setText("0");
        otp.findViewById(R.id.otp_verify).performClick();
        StandIn.waitFor(() -> "The key or OTP is wrong".contentEquals(err.getText()));
        code.setText(standIn.server.code(MOB));
        otp.findViewById(R.id.otp_verify).performClick();
        StandIn.waitFor(() -> "Set M-PIN".equals(dialogText(R.id.tv_mpin_title)));
        pin("1357");
        pin("1357");
        assertEquals("M-PIN changed", dialogText(R.id.res_title));
        click(R.id.res_button);
        assertEquals("Enter M-PIN", dialogText(R.id.tv_mpin_title));
        pin("1357");
        assertEquals(DrawerActivity.class.getName(), cls(StandIn.nextStarted()));
    }

    // ------------------------------------------------------------------ registration

    private static RegistrationActivity fill(String name, String mobile, String password, boolean terms) {
        RegistrationActivity a = StandIn.launch(new Intent(app(), RegistrationActivity.class));
        type(a, R.id.editText_digit, name);
        type(a, R.id.user_email, "asha@example.com");
        type(a, R.id.mobile_user, mobile);
        type(a, R.id.user_password, password);
        ((CheckBox) a.findViewById(R.id.terms_checkbox)).setChecked(terms);
        a.findViewById(R.id.btn_register).performClick();
        StandIn.waitFor(() -> true);
        return a;
    }

    @Test
    public void registrationFromLoginCreatesTheAccountThenReturnsToLogin() throws Exception {
        standIn.server.set("rotp", "3");
        login(loginIntent()).findViewById(R.id.btn_sing_up).performClick();
        RegistrationActivity a = StandIn.launch(StandIn.nextStarted());
        type(a, R.id.editText_digit, "Asha");
        type(a, R.id.mobile_user, " " + MOB + " ");
        type(a, R.id.user_password, PASS);
        ((CheckBox) a.findViewById(R.id.terms_checkbox)).setChecked(true);
        a.findViewById(R.id.btn_register).performClick();
        assertEquals(Login.class.getName(), cls(StandIn.nextStarted()));
        assertTrue(canLogIn(MOB, PASS));
    }

    @Test
    public void registrationChecksItsFieldsBeforeAsking() throws Exception {
        assertEquals("Enter Name", error(fill("", MOB, PASS, true), R.id.editText_digit));
        assertEquals("Enter Mobile Number", error(fill("Asha", "", PASS, true), R.id.mobile_user));
        for (String bad : new String[] {"5876543210", "98765", "98765432x0"}) {
            assertEquals("Enter a valid 10-digit mobile number", error(fill("Asha", bad, PASS, true), R.id.mobile_user));
            assertEquals("Enter a valid 10-digit mobile number", dialogText(R.id.res_message));
        }
        assertEquals("Enter Password", error(fill("Asha", MOB, "", true), R.id.user_password));
        fill("Asha", MOB, PASS, false);
        assertEquals("Please accept the terms and conditions", dialogText(R.id.res_message));
        assertEquals("true", api().checkUser(MOB).execute().body().getStatus());   // nothing registered
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void registrationClosedOtpModeAndPendingApproval() throws Exception {
        standIn.server.set("regOn", "0");
        fill("Asha", MOB, PASS, true);
        StandIn.waitFor(() -> "Registration closed".equals(dialogText(R.id.res_title)));
        assertEquals("Registrations are closed for now.", dialogText(R.id.res_message));

        standIn.server.set("regOn", "1");
        RegistrationActivity a = fill("Asha", MOB, PASS, true);
        type(a, R.id.et_refcode, "");
        Intent otp = StandIn.nextStarted();
        assertEquals(OTPActivity.class.getName(), cls(otp));
        assertEquals("1", otp.getStringExtra("otype"));
        assertEquals("Asha|" + PASS + "|" + MOB + "|", otp.getStringExtra("nm") + "|" + otp.getStringExtra("pass") + "|"
                + otp.getStringExtra("rmob") + "|" + otp.getStringExtra("ref"));

        standIn.server.set("rotp", "3");
        standIn.server.set("pending", "1");
        fill("Asha", MOB, PASS, true);
        StandIn.waitFor(() -> "Approval pending".equals(dialogText(R.id.res_title)));
        assertNull(shadowOf(app()).getNextStartedActivity());
        click(R.id.res_button);
        assertEquals(Login.class.getName(), cls(StandIn.nextStarted()));

        fill("Asha", MOB, PASS, true);   // the number is taken now
        StandIn.waitFor(() -> "This number is already registered".equals(dialogText(R.id.res_message)));
    }

    // ------------------------------------------------------------------ OTP verification

    private static OTPActivity otp(String otype, String mobile) {
        return StandIn.launch(new Intent(app(), OTPActivity.class).putExtra("rmob", mobile).putExtra("otype", otype)
                .putExtra("nm", "Asha").putExtra("pass", PASS).putExtra("ref", ""));
    }

    private void verify(OTPActivity a, String code) {
        type(a, R.id.otp_text, code);
        a.findViewById(R.id.verify).performClick();
    }

    @Test
    public void registrationOtpCreatesTheAccount() throws Exception {
        OTPActivity a = otp("1", MOB);
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("An OTP was sent to " + MOB, ShadowToast.getTextOfLatestToast());
        verify(a, standIn.server.code(MOB));
        assertEquals(Login.class.getName(), cls(StandIn.nextStarted()));
        assertTrue(canLogIn(MOB, PASS));
    }

    @Test
    public void deviceBindingTakesAnOtpOrTheAdminsKey() throws Exception {
        register(MOB, "other-phone");
        OTPActivity a = otp("2", MOB);
        StandIn.waitFor(() -> standIn.server.code(MOB) != null);
        verify(a, standIn.server.code(MOB));
        assertEquals(Login.class.getName(), cls(StandIn.nextStarted()));
        // The account is bound to this phone now: another phone is asked for a key, this one logs in.
        String phone = DevGate.deviceId(app());
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "second-phone");
        submit(login(loginIntent()), MOB, PASS);
        assertTrue(shown(R.id.card_title).startsWith("This account is signed in on another phone"));
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, phone);
        assertTrue(canLogIn(MOB, PASS));

        api().registerUser("Ravi", "9123456780", PASS, "other-phone", "", "", "", "").execute();
        a = otp("0", "9123456780");
        verify(a, standIn.server.issueKey("9123456780"));
        assertEquals(Login.class.getName(), cls(StandIn.nextStarted()));
        assertTrue(canLogIn("9123456780", PASS));
    }

    @Test
    public void emptyOrWrongOtpIsRefused() throws Exception {
        OTPActivity a = otp("1", MOB);
        verify(a, "");
        assertEquals("Enter OTP", error(a, R.id.otp_text));
        verify(a, "0");
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && "The key or OTP is wrong".equals(dialogText(R.id.res_message)));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void otpNotSentDialogOffersTheWayBackOrAnotherTry() throws Exception {
        otp("1", "98765");
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && "OTP not sent".equals(dialogText(R.id.res_title)));
        assertEquals("Enter a valid 10-digit mobile number", dialogText(R.id.res_message));
        assertEquals("Try again", dialogText(R.id.res_button2));
        click(R.id.res_button2);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && "OTP not sent".equals(dialogText(R.id.res_title)));
        assertEquals("Change number", dialogText(R.id.res_button));
        click(R.id.res_button);
        Intent back = StandIn.nextStarted();
        assertEquals(RegistrationActivity.class.getName(), cls(back));
        RegistrationActivity r = StandIn.launch(back);   // the form comes back filled in
        assertEquals("Asha|98765|" + PASS, text(r, R.id.editText_digit) + "|" + text(r, R.id.mobile_user) + "|" + text(r, R.id.user_password));

        otp("2", "98765");
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && "Back to login".equals(dialogText(R.id.res_button)));
        click(R.id.res_button);
        assertEquals(Login.class.getName(), cls(StandIn.nextStarted()));
    }

    // ------------------------------------------------------------------ forgot and change password

    @Test
    public void forgotPasswordSetsANewOneWithTheKey() throws Exception {
        register(MOB, null);
        login(loginIntent()).findViewById(R.id.forgot_password).performClick();
        ForgotPasswordActivity f = StandIn.launch(StandIn.nextStarted());
        type(f, R.id.getnumber, MOB);
        f.findViewById(R.id.forgot_otp).performClick();
        Intent conf = StandIn.nextStarted();
        assertEquals(MOB, conf.getStringExtra("rmob"));
        ConfPasswordActivity c = StandIn.launch(conf);
        type(c, R.id.et_skey, standIn.server.code(MOB));
        type(c, R.id.new_password, "fresh22");
        type(c, R.id.confirm_password, "fresh22");
        c.findViewById(R.id.changePassword).performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && "Password changed".equals(dialogText(R.id.res_title)));
        assertEquals("Log in now", dialogText(R.id.res_button));
        click(R.id.res_button);
        assertEquals(Login.class.getName(), cls(StandIn.nextStarted()));
        assertTrue(canLogIn(MOB, "fresh22"));
    }

    @Test
    public void newPasswordNeedsTheKeyTwoEqualEntriesAndTheRightKey() throws Exception {
        register(MOB, null);
        api().createKey(MOB).execute();
        ConfPasswordActivity c = StandIn.launch(new Intent(app(), ConfPasswordActivity.class).putExtra("rmob", MOB));
        type(c, R.id.new_password, "fresh22");
        type(c, R.id.confirm_password, "fresh23");
        c.findViewById(R.id.changePassword).performClick();
        assertEquals("Enter the code", error(c, R.id.et_skey));
        type(c, R.id.et_skey, "0");
        c.findViewById(R.id.changePassword).performClick();
        assertEquals("Passwords do not match", error(c, R.id.confirm_password));
        assertNull(ShadowDialog.getLatestDialog());

        type(c, R.id.confirm_password, "fresh22");
        c.findViewById(R.id.changePassword).performClick();
        assertEquals("Password not changed", shown(R.id.res_title));
        assertEquals("The key or OTP is wrong", dialogText(R.id.res_message));
        assertTrue(canLogIn(MOB, PASS));
    }

    @Test
    public void forgotPasswordForAnUnknownNumberOrWithAdminKeys() throws Exception {
        ForgotPasswordActivity f = StandIn.launch(new Intent(app(), ForgotPasswordActivity.class));
        type(f, R.id.getnumber, MOB);
        f.findViewById(R.id.forgot_otp).performClick();
        assertEquals("This number is free to register", shown(R.id.res_message));

        register(MOB, null);
        standIn.server.set("votp", "1");
        f.findViewById(R.id.forgot_otp).performClick();
        StandIn.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        java.util.List<Intent> next = started();
        assertEquals(ConfPasswordActivity.class.getName(), cls(next.get(0)));
        assertEquals("https://wa.me/919000000000?text=%20Hi%20Admin%20Change%20Password%20" + MOB, next.get(1).getDataString());
        assertNull(standIn.server.code(MOB));   // the admin sends the key
    }

    // ------------------------------------------------------------------ security settings

    @Test
    public void securitySettingsTurnMpinOnChangeItAndOffAndChangeThePassword() throws Exception {
        standIn.signIn(MOB, PASS);
        SecurityActivity s = StandIn.launch(new Intent(app(), SecurityActivity.class));
        View change = s.findViewById(R.id.btn_change_mpin);
        assertEquals(View.GONE, change.getVisibility());
        s.findViewById(R.id.sw_mpin).performClick();
        pin("1111");
        pin("1111");
        assertEquals("M-PIN turned on", dialogText(R.id.res_title));
        assertTrue(Mpin.isOn(app()) && Mpin.verify(app(), "1111"));
        assertEquals(View.VISIBLE, change.getVisibility());

        change.performClick();
        pin("2222");
        pin("2222");
        assertEquals("M-PIN changed", dialogText(R.id.res_title));
        assertTrue(Mpin.verify(app(), "2222"));

        s.findViewById(R.id.sw_mpin).performClick();
        assertEquals("M-PIN turned off", dialogText(R.id.res_title));
        assertFalse(Mpin.isOn(app()) || prefs().contains("mpin_hash"));

        s.findViewById(R.id.btn_change_password).performClick();
        Intent conf = StandIn.nextStarted();
        assertEquals(ConfPasswordActivity.class.getName(), cls(conf));
        assertEquals(MOB, conf.getStringExtra("rmob"));
        assertTrue(standIn.server.code(MOB) != null);
    }

    @Test
    public void mpinMismatchStartsOverAndCancelTurnsTheSwitchBack() throws Exception {
        standIn.signIn(MOB, PASS);
        SecurityActivity s = StandIn.launch(new Intent(app(), SecurityActivity.class));
        CompoundButton sw = s.findViewById(R.id.sw_mpin);
        sw.performClick();
        pin("1111");
        assertEquals("Confirm M-PIN", dialogText(R.id.tv_mpin_title));
        pin("1112");
        assertEquals("Set M-PIN", dialogText(R.id.tv_mpin_title));
        assertEquals("The M-PINs did not match. Start again.", dialogText(R.id.tv_mpin_err));
        click(R.id.btn_mpin_neg);
        assertFalse(sw.isChecked() || Mpin.isOn(app()));
    }

    @Test
    public void fingerprintSwitchFollowsTheDevice_noSavedMobileCannotChangePassword() {
        fingerprint(false);
        SecurityActivity s = StandIn.launch(new Intent(app(), SecurityActivity.class));
        CompoundButton sw = s.findViewById(R.id.sw_biometric);
        assertFalse(sw.isEnabled());
        assertEquals("This phone has no fingerprint set up", text(s, R.id.tv_biometric_hint));
        s.findViewById(R.id.btn_change_password).performClick();
        assertEquals("No registered mobile number found. Please log in again.", dialogText(R.id.res_message));

        fingerprint(true);
        s = StandIn.launch(new Intent(app(), SecurityActivity.class));
        sw = s.findViewById(R.id.sw_biometric);
        assertTrue(sw.isEnabled());
        sw.performClick();
        assertTrue(prefs().getBoolean("biometric_login", false));
        sw.performClick();
        assertFalse(prefs().getBoolean("biometric_login", true));
    }

    // ------------------------------------------------------------------ logout

    @Test
    public void logoutFromTheDrawerAndFromTheDemoScreen() throws Exception {
        standIn.signIn(MOB, PASS);
        DrawerActivity d = StandIn.launch(new Intent(app(), DrawerActivity.class));
        StandIn.waitFor(() -> true);
        shadowOf(app()).clearNextStartedActivities();
        ((NavigationView) d.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logOut, 0);
        assertEquals(Login.class.getName(), cls(StandIn.nextStarted()));
        assertEquals("", AuthToken.get());
        assertFalse(prefs().contains("btok"));
        assertTrue(d.isFinishing());
        assertNotEquals("", prefs().getString("umob", ""));   // the quick-login session stays

        MainDActivity m = StandIn.launch(new Intent(app(), MainDActivity.class));
        m.findViewById(R.id.actdlogout).performClick();
        assertEquals(Login.class.getName(), cls(StandIn.nextStarted()));
        assertTrue(m.isFinishing());
    }
}
