/*
 * Models one row of a chart returned by the server: a date, two digits, two pan values, and status
 * and message. Every getter trims its field and turns null into "", and jodi builds its cell from
 * the two digits.
 */
package com.zalvetec.sgonline.api.response;

import com.zalvetec.sgonline.BalanceLabelFormatter;

import com.google.gson.annotations.SerializedName;

/** One row of the Jodi chart. */
public class ChartRow {
    @SerializedName("gmdate") public String gmdate;
    @SerializedName("odigi")  public String odigi;
    @SerializedName("cdigi")  public String cdigi;
    @SerializedName("opan")   public String opan;
    @SerializedName("cpan")   public String cpan;
    @SerializedName("status")  public String status;
    @SerializedName("message") public String message;

    /**
     * Trimming means a value of only spaces counts as empty too, both in the getters and in
     * isEmptyMarker.
     */
    private static String safe(String s) { return s == null ? "" : s.trim(); }
    public String getGmdate(){ return safe(gmdate); }
    public String getOdigi() { return safe(odigi);  }
    public String getCdigi() { return safe(cdigi);  }
    public String getOpan()  { return safe(opan);   }
    public String getCpan()  { return safe(cpan);   }
    public String getStatus(){ return safe(status); }
    public String getMessage(){ return safe(message); }

    /** True when the row has no gmdate. */
    public boolean isEmptyMarker() { return getGmdate().isEmpty(); }

    /** Jodi cell value ("*" where a leg is missing). */
    public String jodi() {
        // Each missing leg becomes "*"; for example, odigi "4" with no cdigi passes "4" and "*" to
        // BalanceLabelFormatter.join.
        String o = getOdigi().isEmpty() ? "*" : getOdigi();
        String c = getCdigi().isEmpty() ? "*" : getCdigi();
        return BalanceLabelFormatter.join(o, c);
    }
}
