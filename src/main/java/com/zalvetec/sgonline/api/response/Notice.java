/*
 * Gson maps one notice, with id, text, date and time strings, plus the reply's status and message.
 * dates and times stay unparsed text.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

public class Notice {

    @SerializedName("id")
    public String id;
    @SerializedName("msg")
    public String msg;
    @SerializedName("dates")
    public String dates;
    @SerializedName("times")
    public String times;
    @SerializedName("status")
    public String status;
    @SerializedName("message")
    public String message;

    /**
     * Arguments follow the order id, msg, dates, times, status, message. Gson does not call this
     * constructor because no no-argument constructor exists.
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
