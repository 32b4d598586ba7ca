package com.zalvetec.sgonline.api.response;

import e3.b_2;

/**
 * Winner or bet row as the API returns it, keyed by the annotated JSON names.
 */
public class Winners {


    @b_2("status")
    public String status;

    @b_2("message")
    public String message;

    @b_2("betamt")
    public String betamt;

    @b_2("winamt")
    public String winamt;

    @b_2("cbal")
    public String cbal;

    @b_2("wbal")
    public String wbal;

    @b_2("wdate")
    public String wdate;

    @b_2("wtime")
    public String wtime;

    @b_2("wgmid")
    public String wgmid;

    /**
     * The JSON key is "gmselect" and "gtype" below, unlike the field names, so renaming a key here
     * changes what is read.
     */
    @b_2("gmselect")
    public String gmselected;

    @b_2("gtype")
    public String gametype;

    @b_2("reverted")
    public String reverted;

    /**
     * Leaves betamt and reverted null; their getters turn that into an empty string.
     */
    public Winners(String status, String message, String winamt, String cbal, String wbal, String wdate, String wtime, String wgmid , String gmselected, String gametype) {
        this.status = status;
        this.message = message;
        this.winamt = winamt;
        this.cbal = cbal;
        this.wbal = wbal;
        this.wdate = wdate;
        this.wtime =  wtime;
        this.wgmid = wgmid;
        this.gmselected = gmselected;
        this.gametype = gametype;
    }


    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Empty string when the field is absent.
     */
    public String getBetamt() {
        return betamt == null ? "" : betamt;
    }

    public String getWinamt() {
        return winamt;
    }

    public String getCbal() {
        return cbal;
    }

    public String getWbal() {
        return wbal;
    }

    public String getWdate() {
        return wdate;
    }

    public String getWtime() {
        return wtime;
    }

    public String getWgmid() {
        return wgmid;
    }

    public String getGmselected() {
        return gmselected;
    }

    public String getGametype() {
        return gametype;
    }

    // Empty string when the field is absent.
    public String getReverted() {
        return reverted == null ? "" : reverted;
    }
}
