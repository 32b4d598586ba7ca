/*
 * Holds a server response as public string fields. Gson fills them by their serialized names, and
 * they are read through getters and the registration check.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

public class Admin {
    /**
     * Sets seven of the fields; regOn and regMsg stay null, so isRegClosed returns false for an
     * object built here.
     */
    public Admin(String vdev, String rotp, String votp, String upiid, String wapp, String status, String message) {
        this.vdev = vdev;
        this.rotp = rotp;
        this.votp = votp;
        this.upiid = upiid;
        this.wapp = wapp;
        this.status = status;
        this.message = message;
    }



    @SerializedName("regOn")
    public String regOn;        // "0" = closed

    /**
     * Only the exact string "0" counts as closed; null, empty or any other text reads as open, and
     * equals on the constant never throws on null.
     */
    public boolean isRegClosed() {
        return "0".equals(regOn);
    }

    @SerializedName("regMsg")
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

    @SerializedName("vdev")
    public String vdev;

    @SerializedName("message")
    public String message;

    @SerializedName("rotp")
    public String rotp;
    @SerializedName("votp")
    public String votp;
    @SerializedName("upiid")
    public String upiid;

    @SerializedName("wapp")
    public String wapp;

    @SerializedName("status")
    public String status;


}
