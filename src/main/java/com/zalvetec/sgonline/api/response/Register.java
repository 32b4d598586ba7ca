package com.zalvetec.sgonline.api.response;

import e3.b_2;

/**
 * The credential and session fields are kept as plain strings. pending reads false when the key is
 * absent.
 */
public class Register {

    @b_2("status")
    public String status;
    @b_2("message")
    public String message;

    @b_2("uname")
    public String uname;
    @b_2("umob")
    public String umob;
    @b_2("umail")
    public String umail;
    @b_2("upass")
    public String upass;
    @b_2("dev_id")
    public String dev_id;
    @b_2("utkn")
    public String utkn;
    @b_2("usessid")
    public String usessid;

    @b_2("pending")
    public boolean pending;

    /**
     * The order is uname, umob, upass, dev_id, umail, utkn, usessid, status, message, and it
     * differs from the field order. pending is never set here.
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

    public String getUsessid() {
        return usessid;
    }

    public String getUtkn() {
        return utkn;
    }
}
