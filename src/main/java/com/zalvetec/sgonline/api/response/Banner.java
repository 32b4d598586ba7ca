/*
 * Banner data filled by Gson; with no annotations, JSON keys must equal the field names.
 */
package com.zalvetec.sgonline.api.response;

public class Banner {
    public String url;
    public String title;
    public String freq;
    public boolean status;
    public int ver;
    public boolean on;
}
