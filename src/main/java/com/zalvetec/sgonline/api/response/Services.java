/*
 * Gson sets the single status field, which stays a string rather than a boolean.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of timeCheck: status "false" means the phone's date is wrong.
 */
public class Services {
    @SerializedName("status")
    public String status;

    public String getStatus() {
        return status;
    }
}
