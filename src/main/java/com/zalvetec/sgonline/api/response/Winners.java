/*
 * Holds one winner or bet record from a JSON response, mapped by Gson; the JSON keys gmselect and
 * gtype land in the fields gmselected and gametype. The constructor leaves betamt and reverted
 * unset, and their getters return an empty string in place of null, while the other getters can
 * still return null.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

public class Winners {


    @SerializedName("status")
    public String status;

    @SerializedName("message")
    public String message;

    @SerializedName("betamt")
    public String betamt;

    @SerializedName("winamt")
    public String winamt;

    @SerializedName("cbal")
    public String cbal;

    @SerializedName("wbal")
    public String wbal;

    @SerializedName("wdate")
    public String wdate;

    @SerializedName("wtime")
    public String wtime;

    @SerializedName("wgmid")
    public String wgmid;

    /**
     * Gson matches on the annotation value, not the field name, so the key string here must stay
     * gmselect for this field to fill.
     */
    @SerializedName("gmselect")
    public String gmselected;

    @SerializedName("gtype")
    public String gametype;

    @SerializedName("reverted")
    public String reverted;

    /**
     * Takes winamt but no betamt, so a hand-built record reports an empty bet amount.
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

    public String getReverted() {
        return reverted == null ? "" : reverted;
    }
}
