/*
 * Gson maps a submission reply: a boolean status, a message and a long id that reads 0 when
 * absent.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

public class IdeaSent {
    @SerializedName("status")  public boolean status;
    @SerializedName("message") public String  message;
    @SerializedName("id")      public long    id;
}
