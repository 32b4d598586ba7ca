/*
 * Holds one bid record from the server as strings: amount, dates, time, game id, selection and
 * type, two wallet values, the result, the win amount, and the response status and message. Gson
 * fills the fields by their serialized names, and getters return them.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

public class BidHistory {
    @SerializedName("status")
    public String status;

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    @SerializedName("message")
    public String message;

    /**
     * Sets ten fields; result and winamt are not among them and stay null, which getResult and
     * getWinamt turn into empty strings.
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

    @SerializedName("amount")
    public String amount;
    @SerializedName("dates")
    public String dates;
    @SerializedName("gtime")
    public String gtime;
    @SerializedName("gmid")
    public String gmid;
    @SerializedName("gmselect")
    public String gmselect;
    @SerializedName("uwallet")
    public String uwallet;
    @SerializedName("cwallet")
    public String cwallet;
    @SerializedName("gtype")
    public String gtype;
    /**
     * These getters return fields as stored and can yield null.
     */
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

    @SerializedName("result")
    public String result;

    @SerializedName("winamt")
    public String winamt;

    /**
     * Unlike the other getters, this one and getWinamt map null to "", so a record with no result
     * key returns blank text rather than null.
     */
    public String getResult() {return result==null?"":result;}

    public String getWinamt() {return winamt==null?"":winamt;}
}
