package com.zalvetec.sgonline.api.response;

import e3.b_2;

/**
 * Flat flag set. ver is an int, so it reads 0 when the key is absent.
 */
public class Festival {
    @b_2("status") public boolean status;
    @b_2("on")     public boolean on;
    @b_2("type")   public String  type;
    @b_2("freq")   public String  freq;
    @b_2("text")   public String  text;
    @b_2("ver")    public int     ver;
}
