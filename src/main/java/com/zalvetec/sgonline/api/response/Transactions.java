/*
 * Holds one transaction record from a JSON response. Gson fills it through the SerializedName
 * keys, or it is built by hand with the constructor. Amounts, balances, date and time arrive as
 * strings, while the credited amount and the charge breakdown are doubles. Getters expose each
 * field, and group and game name come back as an empty string instead of null.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

public class Transactions {


    @SerializedName("status")
    public String status;

    @SerializedName("message")
    public String message;

    /**
     * The win amount and the balances cbal and wbal are kept as raw strings, so any arithmetic
     * needs the caller to parse them first.
     */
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

    @SerializedName("ttype")
    public String ttype;

    /**
     * The five double fields here stay 0.0 when the JSON lacks their key or the object comes from
     * the constructor, which never sets them.
     */
    @SerializedName("credited")
    public double credited;

    @SerializedName("chargePercent")
    public double chargePercent;

    @SerializedName("charge")
    public double charge;

    @SerializedName("chargeGst")
    public double chargeGst;

    @SerializedName("chargeMdr")
    public double chargeMdr;

    @SerializedName("flag")
    public String flag;

    @SerializedName("group")
    public String group;

    @SerializedName("gameName")
    public String gameName;

    /**
     * Sets only the ten string fields passed in; group and gameName stay null, which their getters
     * hide.
     */
    public Transactions(String status, String message, String winamt, String cbal, String wbal, String wdate, String wtime, String wgmid , String ttype, String flag) {
        this.status = status;
        this.message = message;
        this.winamt = winamt;
        this.cbal = cbal;
        this.wbal = wbal;
        this.wdate = wdate;
        this.wtime =  wtime;
        this.wgmid = wgmid;
        this.ttype = ttype;
        this.flag = flag;
    }


    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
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

    public String getTtype() {
        return ttype;
    }

    public double getCredited() {
        return credited;
    }

    public double getChargePercent() {
        return chargePercent;
    }

    public double getCharge() {
        return charge;
    }

    public double getChargeGst() {
        return chargeGst;
    }

    public double getChargeMdr() {
        return chargeMdr;
    }

    public String getFlag() {
        return flag;
    }

    public String getGameName() {
        return gameName == null ? "" : gameName;
    }

    public String getGroup() {
        return group == null ? "" : group;
    }
}
