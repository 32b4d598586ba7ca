/*
 * Gson maps a registration or login reply: status and message, user details, device id, token and
 * session id strings, and a pending flag. Callers read them through getters or the public fields.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

public class Register {

    @SerializedName("status")
    public String status;
    @SerializedName("message")
    public String message;

    @SerializedName("uname")
    public String uname;
    @SerializedName("umob")
    public String umob;
    @SerializedName("umail")
    public String umail;
    @SerializedName("upass")
    public String upass;
    @SerializedName("dev_id")
    public String dev_id;
    @SerializedName("utkn")
    public String utkn;
    @SerializedName("usessid")
    public String usessid;

    /**
     * Not a constructor parameter and has no getter, so it reads false unless Gson finds the key;
     * read the field directly.
     */
    @SerializedName("pending")
    public boolean pending;

    /**
     * The argument order (uname, umob, upass, dev_id, umail, ...) differs from the field order, so
     * positional calls must follow this signature. Gson does not run it when deserializing.
     */
    public Register(String uname, String umob, String upass, String dev_id, String umail, String utkn, String usessid, String status, String message) {
        this.uname = uname;
        this.umob = umob;
        this.upass = upass;
        this.dev_id = dev_id;
        this.umail = umail;
        this.utkn = utkn;
        this.usessid = usessid;
        this.status = status;
        this.message = message;
    }

    public String getDev_id() {
        return dev_id;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getUmail() {
        return umail;
    }

    public String getUmob() {
        return umob;
    }

    public String getUname() {
        return uname;
    }

    public String getUpass() {
        return upass;
    }

    /**
     * Returned exactly as received, possibly null.
     */
    public String getUsessid() {
        return usessid;
    }

    /**
     * Returned exactly as received, possibly null.
     */
    public String getUtkn() {
        return utkn;
    }
}
