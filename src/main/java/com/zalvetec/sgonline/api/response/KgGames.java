/*
 * Gson maps one market entry as raw strings: open and close times and results, status and message.
 * Optional scheduling, colour and localized-name fields come with it. displayName() picks a name
 * for the current app locale, and the small helpers normalise the optional fields.
 */
package com.zalvetec.sgonline.api.response;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.gson.annotations.SerializedName;

public class KgGames {
    @SerializedName("cdigi")
    public String cdigi;
    @SerializedName("cpan")
    public String cpan;
    @SerializedName("id")
    public String id;
    @SerializedName("gctym")
    public String gctym;
    @SerializedName("gmnm")
    public String gmnm;
    @SerializedName("gotym")
    public String gotym;
    @SerializedName("odigi")
    public String odigi;
    @SerializedName("opan")
    public String opan;
    @SerializedName("status")
    public String status;
    @SerializedName("message")
    public String message;

    // Optional fields; null when the server does not send them.
    @SerializedName("offToday")
    public String offToday;   // "1" = off for today
    @SerializedName("now")
    public String now;
    @SerializedName("bgColor")
    public String bgColor;

    // Localized display names. gmnm stays canonical; displayName() picks the
    // active-app-locale variant, falling back to gmnm when absent.
    @SerializedName("gmnmHi")
    public String gmnmHi;
    @SerializedName("gmnmKn")
    public String gmnmKn;

    /**
     * The argument order differs from the field order. offToday, now, bgColor, gmnmHi and gmnmKn
     * are never set here, so a constructor-built instance always shows gmnm and is never off
     * today.
     */
    public KgGames(String id, String gmnm, String gotym, String gctym, String opan, String odigi, String cpan, String cdigi, String status, String message) {
        this.id = id;
        this.gmnm = gmnm;
        this.gotym = gotym;
        this.gctym = gctym;
        this.opan = opan;
        this.odigi = odigi;
        this.cpan = cpan;
        this.cdigi = cdigi;
        this.status = status;
        this.message = message;
    }

    /** Game name in the active app locale (hi/kn, else the canonical gmnm). */
    public String displayName() {
        // toLanguageTags() gives a comma-separated list such as "hi-IN,en", or "" when no app
        // locale is set. Only the first tag's prefix is tested, so "en,hi" shows gmnm.
        String loc = AppCompatDelegate.getApplicationLocales().toLanguageTags();
        String v = null;
        if (loc.startsWith("hi")) v = gmnmHi;
        else if (loc.startsWith("kn")) v = gmnmKn;
        // A whitespace-only translation falls back to gmnm. For example, gmnmKn = "  X " with
        // locale "kn" returns "X", and gmnmKn = " " returns gmnm.
        return (v == null || v.trim().isEmpty()) ? gmnm : v.trim();
    }

    /**
     * Only the exact string "1" counts; null, "0" and " 1" all return false.
     */
    public boolean isOffToday() { return "1".equals(offToday); }
    /**
     * Returned raw, possibly null, with no trimming.
     */
    public String getNow() { return now; }
    /** Trimmed colour value, or "" if the field is absent. */
    public String getBgColor() { return bgColor == null ? "" : bgColor.trim(); }

    public String getCdigi() {
        return cdigi;
    }

    public String getCpan() {
        return cpan;
    }

    public String getGctym() {
        return gctym;
    }

    public String getGmnm() {
        return gmnm;
    }

    public String getGotym() {
        return gotym;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getOdigi() {
        return odigi;
    }

    public String getOpan() {
        return opan;
    }

    public String getStatus() {
        return status;
    }
}
