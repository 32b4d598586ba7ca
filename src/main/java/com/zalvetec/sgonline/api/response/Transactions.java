package com.zalvetec.sgonline.api.response;

import e3.b_2;

/**
 * Transaction row as the API returns it; each field is filled from the JSON key named in its
 * annotation.
 */
public class Transactions {


    /**
     * Amounts, balances, date and time stay as the server's strings; only the charge figures are
     * numeric.
     */
    @b_2("status")
    public String status;

    @b_2("message")
    public String message;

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

    @b_2("ttype")
    public String ttype;

    /**
     * Primitive doubles read as 0.0 when the key is absent, so a missing charge cannot be told
     * from a zero charge.
     */
    @b_2("credited")
    public double credited;

    @b_2("chargePercent")
    public double chargePercent;

    @b_2("charge")
    public double charge;

    @b_2("chargeGst")
    public double chargeGst;

    @b_2("chargeMdr")
    public double chargeMdr;

    @b_2("flag")
    public String flag;

    @b_2("group")
    public String group;

    @b_2("gameName")
    public String gameName;

    /**
     * Leaves credited and the charge fields at 0.0 and gameName and group at null; only a
     * deserialized response fills them.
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

    // Empty string when the field is absent.
    public String getGameName() {
        return gameName == null ? "" : gameName;
    }

    // Empty string when the field is absent.
    public String getGroup() {
        return group == null ? "" : group;
    }
}
