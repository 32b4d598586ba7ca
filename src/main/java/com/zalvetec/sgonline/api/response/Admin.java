package com.zalvetec.sgonline.api.response;

import e3.b_2;

/**
 * Admin settings; every field is a raw string and may be null if the server leaves it out.
 */
public class Admin {
    public Admin(String vdev, String rotp, String votp, String upiid, String wapp, String status, String message) {
        this.vdev = vdev;
        this.rotp = rotp;
        this.votp = votp;
        this.upiid = upiid;
        this.wapp = wapp;
        this.status = status;
        this.message = message;
    }



    @b_2("regOn")
    public String regOn;        // "0" = closed

    /**
     * Only the exact string "0" counts as closed; null or any other value means open.
     */
    public boolean isRegClosed() {
        return "0".equals(regOn);
    }

    @b_2("regMsg")
    public String regMsg;

    public String getMessage() {
        return message;
    }

    public String getRotp() {
        return rotp;
    }

    public String getStatus() {
        return status;
    }

    public String getUpiid() {
        return upiid;
    }

    public String getVdev() {
        return vdev;
    }

    public String getVotp() {
        return votp;
    }

    public String getWapp() {
        return wapp;
    }

    @b_2("vdev")
    public String vdev;

    @b_2("message")
    public String message;

    @b_2("rotp")
    public String rotp;
    @b_2("votp")
    public String votp;
    @b_2("upiid")
    public String upiid;

    @b_2("wapp")
    public String wapp;

    @b_2("status")
    public String status;


}
