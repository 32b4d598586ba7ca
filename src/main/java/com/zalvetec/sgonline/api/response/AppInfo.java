package com.zalvetec.sgonline.api.response;

import e3.b_2;

/**
 * App version info; force stays true unless the server sends it.
 */
public class AppInfo {
    @b_2("status")
    public boolean status;

    @b_2("verType")
    public String verType;

    @b_2("verCode")
    public int verCode;

    @b_2("verName")
    public String verName;

    @b_2("notes")
    public String notes;

    @b_2("url")
    public String url;

    /**
     * Size is a long so large files don't overflow an int.
     */
    @b_2("size")
    public long size;

    @b_2("sha256")
    public String sha256;

    // Defaults to force when the server doesn't send it
    @b_2("force")
    public boolean force = true;
}
