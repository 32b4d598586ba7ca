package com.zalvetec.sgonline.api.response;

import e3.b_2;

/**
 * Bank detail row; fields are strings as sent by the server and may be null.
 */
public class BankHistory {
    @b_2("status")
    public String status;
    @b_2("message")
    public String message;
    @b_2("date")
    public String date;
    @b_2("time")
    public String time;
    @b_2("name")
    public String name;
    @b_2("upi")
    public String upi;
    @b_2("accno")
    public String accno;
    @b_2("ifsc")
    public String ifsc;

    /**
     * Getters pass nulls through unchanged.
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
