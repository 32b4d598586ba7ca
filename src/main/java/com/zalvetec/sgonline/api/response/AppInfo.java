/*
 * Describes an app version offered by the server: type, code, name, notes, download URL, size and
 * sha256, with status and force flags.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

public class AppInfo {
    @SerializedName("status")
    public boolean status;

    @SerializedName("verType")
    public String verType;

    @SerializedName("verCode")
    public int verCode;

    @SerializedName("verName")
    public String verName;

    @SerializedName("notes")
    public String notes;

    @SerializedName("url")
    public String url;

    /**
     * A long, so sizes past the int range still parse.
     */
    @SerializedName("size")
    public long size;

    @SerializedName("sha256")
    public String sha256;

    // Defaults to force when the server doesn't send it
    @SerializedName("force")
    public boolean force = true;
}
