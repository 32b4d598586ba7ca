package com.zalvetec.sgonline.api.response;

import e3.b_2;

/**
 * Bid row; amounts and wallets stay strings as the server sends them.
 */
public class BidHistory {
    @b_2("status")
    public String status;

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    @b_2("message")
    public String message;

    /**
     * Sets every field except result and winamt, which only come from JSON.
     */
    public BidHistory(String status, String message, String amount, String dates, String gtime, String gmid, String gmselect, String gtype, String uwallet, String cwallet) {
        this.status = status;
        this.message = message;
        this.amount = amount;
        this.dates = dates;
        this.gtime = gtime;
        this.gmid = gmid;
        this.gmselect = gmselect;
        this.gtype = gtype;
        this.uwallet = uwallet;
        this.cwallet= cwallet;
    }

    @b_2("amount")
    public String amount;
    @b_2("dates")
    public String dates;
    @b_2("gtime")
    public String gtime;
    @b_2("gmid")
    public String gmid;
    @b_2("gmselect")
    public String gmselect;
    @b_2("uwallet")
    public String uwallet;
    @b_2("cwallet")
    public String cwallet;
    @b_2("gtype")
    public String gtype;
    public String getAmount() {
        return amount;
    }

    public String getDates() {
        return dates;
    }

    public String getGtime() {
        return gtime;
    }

    public String getGmid() {
        return gmid;
    }

    public String getGmselect() {
        return gmselect;
    }

    public String getUwallet() {
        return uwallet;
    }

    public String getGtype() {
        return gtype;
    }

    public String getCwallet() {
        return cwallet;
    }

    @b_2("result")
    public String result;

    @b_2("winamt")
    public String winamt;

    /**
     * These two return "" instead of null; the other getters can return null.
     */
    public String getResult() {return result==null?"":result;}

    public String getWinamt() {return winamt==null?"":winamt;}
}
