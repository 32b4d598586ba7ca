package com.zalvetec.sgonline.api.response;

import e3.b_2;

/**
 * Every value is kept as a string, including id and the time field. Callers compare them as text.
 */
public class Games {

    @b_2("id")
    public String id;
    @b_2("gmnm")
    public String gmnm;
    @b_2("gtym")
    public String gtym;
    @b_2("oid")
    public String oid;
    @b_2("tymstatus")
    public String tymstatus;
    @b_2("message")
    public String message;

    /**
     * The argument order differs from the field order. Check each position when calling.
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
