/*
 * Gson fills public fields with metadata for one URL plus the flags status, cached and ok, all of
 * which read false when absent.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Link preview returned by the server.
 */
public class LinkPreview {

    @SerializedName("status")      public boolean status;
    @SerializedName("url")         public String  url;
    @SerializedName("title")       public String  title;
    @SerializedName("description") public String  description;
    @SerializedName("image")       public String  image;
    @SerializedName("site")        public String  site;
    @SerializedName("cached")      public boolean cached;
    @SerializedName("ok")          public boolean ok;

    /**
     * A whitespace-only image string still counts as present; url and the flags are not consulted.
     */
    public boolean hasImage() {
        return image != null && !image.isEmpty();
    }
}
