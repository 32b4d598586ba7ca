package com.zalvetec.sgonline;

import android.text.InputFilter;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Input rules for account-linking fields.
 *
 * <p>{@link InputFilter}s transform or drop invalid characters while the user types (caps,
 * digits only, UPI-safe chars); the {@code ...Ok} predicates validate the final value.</p>
 */
public final class BankRules {

    public static final int NAME_MAX   = 35;
    public static final int IFSC_LEN   = 11;
    public static final int MOBILE_LEN = 10;
    public static final int ACC_MIN    = 9;
    public static final int ACC_MAX    = 18;
    public static final int UPI_MAX    = 50;

    /**
     * Allows 3 to 35 characters in total, the first a letter, which matches NAME_MAX.
     */
    private static final Pattern NAME   =
            Pattern.compile("^[A-Z][A-Z .]{2,34}$");
    private static final Pattern IFSC   =
            Pattern.compile("^[A-Z]{4}0[A-Z0-9]{6}$");
    // 10 digits starting 6–9.
    private static final Pattern MOBILE =
            Pattern.compile("^[6-9][0-9]{9}$");
    /**
     * The part before '@' is 2 to 49 characters and must start with a letter or digit; the handle
     * after it starts with a letter.
     */
    private static final Pattern UPI    =
            Pattern.compile("^[a-z0-9][a-z0-9._-]{1,48}@[a-z][a-z0-9]{1,30}$");

    private BankRules() { }

    /** One keystroke-level rule: a character is mapped (e.g. cased) and then kept or dropped. */
    public interface CharRule {
        /** The character after mapping (e.g. casing). */
        char map(char c);
        /** Whether {@code c} survives filtering at all. */
        boolean ok(char c);
    }

    /** Trims, collapses whitespace runs into one space and upper-cases. */
    public static String cleanName(String s) {
        if (s == null) return "";
        // Upper-casing uses Locale.ROOT so device locales such as Turkish do not change how 'i'
        // maps.
        return s.trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT);
    }

    /** Uppercase A–Z plus space and full stop. */
    public static InputFilter[] name() {
        return new InputFilter[] { only(new CharRule() {
            public char map(char c) { return Character.toUpperCase(c); }
            public boolean ok(char c) { return (c >= 'A' && c <= 'Z') || c == ' ' || c == '.'; }
        }), new InputFilter.LengthFilter(NAME_MAX) };
    }

    public static boolean nameOk(String s) {
        String n = cleanName(s);
        int letters = 0;
        // The regex alone would accept "A.." ; counting letters rejects names with fewer than
        // three, such as "A B".
        for (int i = 0; i < n.length(); i++) if (Character.isLetter(n.charAt(i))) letters++;
        // Shape check plus at least three letters.
        return NAME.matcher(n).matches() && letters >= 3;
    }

    // UPI IDs: letters fold to lower case; letters, digits, '.', '_', '-' and '@' are kept.
    public static InputFilter[] upi() {
        return new InputFilter[] { only(new CharRule() {
            public char map(char c) { return Character.toLowerCase(c); }
            public boolean ok(char c) {
                return (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                        || c == '.' || c == '_' || c == '-' || c == '@';
            }
        }), new InputFilter.LengthFilter(UPI_MAX) };
    }

    public static boolean upiOk(String s) {
        return s != null && UPI.matcher(s.trim().toLowerCase(Locale.ROOT)).matches();
    }

    // IFSC is 11 chars: 4 letters, a zero, then 6 alphanumerics.
    public static InputFilter[] ifsc() {
        return new InputFilter[] { only(new CharRule() {
            public char map(char c) { return Character.toUpperCase(c); }
            public boolean ok(char c) {
                return (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
            }
        }), new InputFilter.LengthFilter(IFSC_LEN) };
    }

    public static boolean ifscOk(String s) {
        return s != null && IFSC.matcher(s.trim().toUpperCase(Locale.ROOT)).matches();
    }

    // Digits only, capped at the length the caller passes.
    public static InputFilter[] digits(final int max) {
        return new InputFilter[] { only(new CharRule() {
            public char map(char c) { return c; }
            public boolean ok(char c) { return c >= '0' && c <= '9'; }
        }), new InputFilter.LengthFilter(max) };
    }

    public static boolean accOk(String s) {
        // Matching is on the raw string, untrimmed, so surrounding spaces fail, unlike the other
        // checks.
        return s != null && s.matches("^[0-9]{9,18}$")
                && !s.matches("^(\\d)\\1+$");   // rejects a single digit repeated
    }

    public static boolean mobileOk(String s) {
        return s != null && MOBILE.matcher(s.trim()).matches();
    }

    // The filter shared by all of the above: maps each typed character and drops the ones the
    // rule rejects.
    private static InputFilter only(final CharRule rule) {
        return (src, s, e, dst, ds, de) -> {
            // Start and end are the inserted range, so a paste is filtered as a whole.
            StringBuilder sb = new StringBuilder(e - s);
            boolean changed = false;
            for (int i = s; i < e; i++) {
                char c = src.charAt(i), mapped = rule.map(c);
                if (rule.ok(mapped)) { sb.append(mapped); if (mapped != c) changed = true; }
                else changed = true;
            }
            // Returning null leaves unchanged input untouched, which keeps the cursor and spans
            // stable; any mapped or dropped character forces the rebuilt text.
            return changed ? sb : null;     // null = keep the original, no rewrite
        };
    }
}
