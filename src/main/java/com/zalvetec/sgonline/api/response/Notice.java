package com.zalvetec.sgonline.api.response;

import e3.b_2;

/**
 * Every field is a string. dates and times are never parsed here.
 */
public class Notice {

    @b_2("id")
    public String id;
    @b_2("msg")
    public String msg;
    @b_2("dates")
    public String dates;
    @b_2("times")
    public String times;
    @b_2("status")
    public String status;
    @b_2("message")
    public String message;

    /**
     * The argument order matches the field order.
     */
    public Notice(String id, String msg, String dates, String times, String status, String message) {
        this.id = id;
        this.msg = msg;
        this.dates = dates;
        this.times = times;
        this.status = status;
        this.message = message;
    }

    public String getDates() {
        return dates;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public String getTimes() {
        return times;
    }
}
