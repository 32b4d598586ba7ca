/*
 * Sets a row's text to a prefix the caller builds plus a value, through four entry points that all
 * delegate to setLabel, and joins plain strings into keys.
 */
package com.zalvetec.sgonline;

import android.widget.TextView;

/**
 * Builds the short labels of list rows: a prefix built by the caller, then the value, set on the
 * row's text view. The four setters are one operation under the names their adapters use.
 */
public final class BalanceLabelFormatter {
    private BalanceLabelFormatter() {}

    public static void setLabel(StringBuilder prefix, String value, TextView target) {
        // append changes the caller's StringBuilder, so a builder reused for several rows carries
        // earlier values into later labels.
        target.setText(prefix.append(value).toString());
    }

    public static void applyLabel(StringBuilder prefix, String value, TextView target) {
        setLabel(prefix, value, target);
    }

    public static void formatInto(StringBuilder prefix, String value, TextView target) {
        setLabel(prefix, value, target);
    }

    public static void setAmountLabel(StringBuilder prefix, String value, TextView target) {
        setLabel(prefix, value, target);
    }

    /** "before → after": the key under which a balance change is shown once. */
    public static String combine(String before, String separator, String after) {
        // combine("10", " → ", "12") gives "10 → 12"; a null part becomes the text "null".
        return before + separator + after;
    }

    /** Jodi of an open and a close digit. */
    public static String join(String open, String close) {
        // There is no separator: join("4", "7") gives "47".
        return open + close;
    }
}
