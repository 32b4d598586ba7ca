package com.zalvetec.sgonline.api.response;

import com.zalvetec.sgonline.BalanceLabelFormatter;

import e3.b_2;

/** One row of the Jodi chart. */
public class ChartRow {
    @b_2("gmdate") public String gmdate;
    @b_2("odigi")  public String odigi;
    @b_2("cdigi")  public String cdigi;
    @b_2("opan")   public String opan;
    @b_2("cpan")   public String cpan;
    @b_2("status")  public String status;
    @b_2("message") public String message;

    /**
     * All getters go through this, so they never return null and strip surrounding spaces.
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
        // Each missing digit shows as "*", so a row with only an open digit gives a cell like "5*"
        // joined by the formatter.
        String o = getOdigi().isEmpty() ? "*" : getOdigi();
        String c = getCdigi().isEmpty() ? "*" : getCdigi();
        return BalanceLabelFormatter.join(o, c);
    }
}
