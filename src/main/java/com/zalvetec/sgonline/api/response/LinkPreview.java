package com.zalvetec.sgonline.api.response;

import e3.b_2;

/**
 * Link preview returned by the server.
 */
public class LinkPreview {

    /**
     * Primitive flags read false when their key is absent.
     */
    @b_2("status")      public boolean status;
    @b_2("url")         public String  url;
    @b_2("title")       public String  title;
    @b_2("description") public String  description;
    @b_2("image")       public String  image;
    @b_2("site")        public String  site;
    @b_2("cached")      public boolean cached;
    @b_2("ok")          public boolean ok;

    public boolean hasImage() {
        // Blank whitespace counts as an image here, because the string is not trimmed.
        return image != null && !image.isEmpty();
    }
}
