package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Every getter trims and turns null into "", so the helpers below never see null.
 */
public class KsChartRow {

    @SerializedName("status")
    public String status;

    @SerializedName("message")
    public String message;

    // Kept as the raw string and parsed lazily by the helpers below.
    @SerializedName("resval")
    public String resval;

    @SerializedName("gmdate")
    public String gmdate;

    @SerializedName("gmtime")
    public String gmtime;

    private static String safe(String s) {
        return s == null ? "" : s.trim();
    }

    public String getStatus()  { return safe(status); }
    public String getMessage() { return safe(message); }
    public String getGmdate()  { return safe(gmdate); }
    public String getGmtime()  { return safe(gmtime); }
    public String getResval()  { return safe(resval); }

    /** True when the row has no date. */
    public boolean isEmptyMarker() { return getGmdate().isEmpty(); }

    /** Part of resval before the first '-', or the whole resval. */
    public String pana() {
        // A leading '-' (i == 0) returns the whole resval, not "". For example, "123-6" gives
        // "123".
        String r = getResval();
        int i = r.indexOf('-');
        return i > 0 ? r.substring(0, i) : r;
    }

    /** Part of resval after the first '-'; otherwise the last digit of the pana's
     *  digit sum, or "*" when the pana is not three digits. */
    public String ank() {
        String r = getResval();
        int i = r.indexOf('-');
        // Anything after the first '-' wins, even if it is not a digit. A trailing '-' falls
        // through to the digit sum.
        if (i >= 0 && i + 1 < r.length()) return r.substring(i + 1);
        String p = pana();
        if (p.length() != 3) return "*";
        int s = 0;
        for (int k = 0; k < 3; k++) {
            char c = p.charAt(k);
            if (c < '0' || c > '9') return "*";
            s += c - '0';
        }
        // For example, pana "389" sums to 20 and gives ank "0".
        return String.valueOf(s % 10);
    }
}
