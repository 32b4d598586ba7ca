/*
 * Carries one bank or UPI record from the server: date and time, holder name, UPI handle, account
 * number and IFSC, plus the response status and message. All are strings that Gson fills and plain
 * getters return.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

public class BankHistory {
    @SerializedName("status")
    public String status;
    @SerializedName("message")
    public String message;
    @SerializedName("date")
    public String date;
    @SerializedName("time")
    public String time;
    @SerializedName("name")
    public String name;
    @SerializedName("upi")
    public String upi;
    @SerializedName("accno")
    public String accno;
    @SerializedName("ifsc")
    public String ifsc;

    /**
     * Getters return fields as stored, so any of them is null when its key is absent.
     */
    public String getAccno() {
        return accno;
    }

    public String getDate() {
        return date;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getUpi() {
        return upi;
    }
}
