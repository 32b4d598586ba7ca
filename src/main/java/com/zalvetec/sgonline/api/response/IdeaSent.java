package com.zalvetec.sgonline.api.response;

import e3.b_2;

/**
 * The id is a long and reads 0 when the key is absent.
 */
public class IdeaSent {
    @b_2("status")  public boolean status;
    @b_2("message") public String  message;
    @b_2("id")      public long    id;
}
