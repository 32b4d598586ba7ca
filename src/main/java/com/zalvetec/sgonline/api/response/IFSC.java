package com.zalvetec.sgonline.api.response;

import e3.b_2;

/**
 * Status is a String, not a boolean, so callers compare it as text.
 */
public class IFSC {
    @b_2("status")
    public String status;
    @b_2("message")
    public String message;
    @b_2("bank")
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
