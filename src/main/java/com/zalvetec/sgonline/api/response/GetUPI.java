/*
 * Gson maps the payment-settings reply onto public String fields. Each method has a value or
 * status plus a matching _limit, followed by QR fields and a device flag. Every value stays a
 * String, including limits and statuses, so callers must parse them.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

public class GetUPI {
    @SerializedName("paytm")
    public String paytm;
    @SerializedName("phonepe")
    public String phonepe;
    @SerializedName("gpay")
    public String gpay;
    @SerializedName("paytm_limit")
    public String paytm_limit;
    @SerializedName("phonepe_limit")
    public String phonepe_limit;
    @SerializedName("gpay_limit")
    public String gpay_limit;
    /**
     * Each of the api, gupi, pupi, cashf and ppupi groups pairs a _sts string with a _limit
     * string. Both are passed through unparsed.
     */
    @SerializedName("api_sts")
    public String api_sts;
    @SerializedName("api_limit")
    public String api_limit;
    @SerializedName("gupi_sts")
    public String gupi_sts;
    @SerializedName("gupi_limit")
    public String gupi_limit;
    @SerializedName("pupi_sts")
    public String pupi_sts;
    @SerializedName("pupi_limit")
    public String pupi_limit;
    @SerializedName("cashf_sts")
    public String cashf_sts;
    @SerializedName("cashf_limit")
    public String cashf_limit;
    @SerializedName("ppupi_sts")
    public String ppupi_sts;
    @SerializedName("ppupi_limit")
    public String ppupi_limit;
    @SerializedName("dev_allow")
    public String dev_allow;
    /**
     * The qr_* fields and spares have no getters, so they are read through the public fields
     * directly.
     */
    @SerializedName("qr_img")
    public String qr_img;
    @SerializedName("qr_vpa")
    public String qr_vpa;
    @SerializedName("qr_text")
    public String qr_text;
    @SerializedName("qr_only")
    public String qr_only;
    @SerializedName("spares")
    public String spares;
    @SerializedName("status")
    public String status;
    @SerializedName("message")
    public String message;

    /**
     * Takes 18 values. It never sets dev_allow, the qr_* fields or spares, so those stay null on
     * an instance built this way. Gson skips this constructor and fills every field it finds.
     */
    public GetUPI(String paytm, String phonepe, String gpay, String paytm_limit, String phonepe_limit, String gpay_limit, String api_sts, String api_limit, String gupi_sts, String gupi_limit, String pupi_sts, String pupi_limit, String cashf_sts, String cashf_limit, String ppupi_sts, String ppupi_limit, String status, String message) {
        this.paytm = paytm;
        this.phonepe = phonepe;
        this.gpay = gpay;
        this.paytm_limit = paytm_limit;
        this.phonepe_limit = phonepe_limit;
        this.gpay_limit = gpay_limit;
        this.api_sts = api_sts;
        this.api_limit = api_limit;
        this.gupi_sts = gupi_sts;
        this.gupi_limit = gupi_limit;
        this.pupi_sts = pupi_sts;
        this.pupi_limit = pupi_limit;
        this.cashf_sts = cashf_sts;
        this.cashf_limit = cashf_limit;
        this.ppupi_sts = ppupi_sts;
        this.ppupi_limit = ppupi_limit;
        this.status = status;
        this.message = message;
    }

    public String getApi_limit() {
        return api_limit;
    }

    public String getApi_sts() {
        return api_sts;
    }

    public String getCashf_limit() {
        return cashf_limit;
    }

    public String getCashf_sts() {
        return cashf_sts;
    }

    /**
     * Returns null on a constructor-built instance, because the constructor never assigns
     * dev_allow.
     */
    public String getDev_allow() {
        return dev_allow;
    }

    public String getGpay() {
        return gpay;
    }

    public String getGpay_limit() {
        return gpay_limit;
    }

    public String getGupi_limit() {
        return gupi_limit;
    }

    public String getGupi_sts() {
        return gupi_sts;
    }

    public String getMessage() {
        return message;
    }

    public String getPaytm() {
        return paytm;
    }

    public String getPaytm_limit() {
        return paytm_limit;
    }

    public String getPhonepe() {
        return phonepe;
    }

    public String getPhonepe_limit() {
        return phonepe_limit;
    }

    public String getPpupi_limit() {
        return ppupi_limit;
    }

    public String getPpupi_sts() {
        return ppupi_sts;
    }

    public String getPupi_limit() {
        return pupi_limit;
    }

    public String getPupi_sts() {
        return pupi_sts;
    }

    public String getStatus() {
        return status;
    }
}
