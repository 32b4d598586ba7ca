/*
 * Gson fills private fields from the permissions reply. The two query methods resolve a nav key or
 * market name against those fields, treating anything missing as allowed.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Permissions response: game types, blocked markets and navigation flags.
 */
public class MyPermissions {
    @SerializedName("status") private boolean status;
    @SerializedName("message") private String message;
    @SerializedName("gameTypes") private List<GameTypePerm> gameTypes;
    /**
     * There is no getter; this list is read only through marketAllowed().
     */
    @SerializedName("marketsOff") private List<String> marketsOff;
    @SerializedName("navFlags") private Map<String, Boolean> navFlags;

    public boolean isStatus() { return status; }
    public String getMessage() { return message; }
    public List<GameTypePerm> getGameTypes() { return gameTypes; }
    public Map<String, Boolean> getNavFlags() { return navFlags; }

    /** True unless the flag for this key is explicitly false. */
    public boolean navAllowed(String key) {
        // With no flag map at all, every key is allowed.
        if (navFlags == null) return true;
        Boolean v = navFlags.get(key);
        // For example, with flags {"a":false}, navAllowed("a") is false and navAllowed("b") is
        // true, because get() returns null for "b".
        return v == null || v;
    }

    /** False if the market is listed in marketsOff (trimmed, exact match). */
    public boolean marketAllowed(String market) {
        // A null list or a null market name means allowed.
        if (marketsOff == null || market == null) return true;
        String n = market.trim();
        for (String off : marketsOff) {
            // Both sides are trimmed but the match is case-sensitive. " Main " in the list blocks
            // "Main" but not "main", and null entries are skipped.
            if (off != null && off.trim().equals(n)) return false;
        }
        return true;
    }

    /**
     * One game-type row; enabled reads false when the key is absent.
     */
    public static class GameTypePerm {
        @SerializedName("gkey") private String gkey;
        @SerializedName("label") private String label;
        @SerializedName("enabled") private boolean enabled;
        @SerializedName("str3") private String str3;
        @SerializedName("logoUrl") private String logoUrl;

        public String getGkey() { return gkey; }
        public String getLabel() { return label; }
        public boolean isEnabled() { return enabled; }
        public String getStr3() { return str3; }
        public String getLogoUrl() { return logoUrl; }
    }
}
