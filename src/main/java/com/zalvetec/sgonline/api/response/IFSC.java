/*
 * Gson maps a bank lookup reply with status, message and bank name, all strings. The constructor
 * takes them in that order.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

public class IFSC {
    @SerializedName("status")
    public String status;
    @SerializedName("message")
    public String message;
    @SerializedName("bank")
    public String bank;

    public IFSC(String status, String message, String bank) {
        this.status = status;
        this.message = message;
        this.bank = bank;
    }

    public String getBank() {
        return bank;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
