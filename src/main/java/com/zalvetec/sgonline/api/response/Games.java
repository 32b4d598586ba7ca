/*
 * Holds one game entry as strings (id, name, time, oid) plus the status and message of the reply
 * that carried it.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

public class Games {

    @SerializedName("id")
    public String id;
    @SerializedName("gmnm")
    public String gmnm;
    @SerializedName("gtym")
    public String gtym;
    @SerializedName("oid")
    public String oid;
    @SerializedName("tymstatus")
    public String tymstatus;
    @SerializedName("message")
    public String message;

    /**
     * Arguments start with tymstatus and message, unlike the field order. Gson does not run this
     * constructor when deserializing, because there is no no-argument constructor.
     */
    public Games(String tymstatus, String message, String id, String gmnm, String gtym, String oid) {
        this.tymstatus = tymstatus;
        this.message = message;
        this.id = id;
        this.gmnm = gmnm;
        this.gtym = gtym;
        this.oid = oid;
    }

    public String getGmnm() {
        return gmnm;
    }

    public String getGtym() {
        return gtym;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getOid() {
        return oid;
    }

    public String getTymstatus() {
        return tymstatus;
    }
}
