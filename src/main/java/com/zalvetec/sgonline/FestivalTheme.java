/*
 * Resolves a festival type string into one of a fixed set of visual themes, each carrying a
 * greeting, an emoji, two accent colors and a confetti palette. All themes are built once in a
 * static table. of() looks a key up in that table and falls back to its last entry, so a lookup
 * never returns null. Accent colors are parsed at construction with a fixed fallback, while the
 * confetti hex strings are handed to ConfettiView.parse.
 */
package com.zalvetec.sgonline;

import android.graphics.Color;

/**
 * Maps a festival "type" key to a themed visual treatment:
 * two accent colors, a greeting headline, a big emoji, and confetti colors.
 * Unknown/blank types fall back to the generic theme.
 */
public final class FestivalTheme {

    public final String key;
    public final String greeting;
    public final String emoji;
    public final int accentFrom;
    public final int accentTo;
    /**
     * Built from the hex strings passed to the constructor, in the same order; the count varies by
     * theme, five for diwali and holi and four for every other entry.
     */
    public final int[] confetti;   // confetti palette

    private FestivalTheme(String key, String greeting, String emoji,
                          String accentFrom, String accentTo, String... confettiHex) {
        this.key = key;
        this.greeting = greeting;
        this.emoji = emoji;
        this.accentFrom = safe(accentFrom);
        this.accentTo = safe(accentTo);
        this.confetti = ConfettiView.parse(confettiHex);
    }

    /**
     * Order matters here: of() scans from the front, so if two entries share a key the first one
     * wins. The generic theme must stay last, because the fallback returns it by index. The
     * independence and republic entries share the same emoji and colors.
     */
    private static final FestivalTheme[] ALL = new FestivalTheme[]{
            new FestivalTheme("diwali", "Happy Diwali", "🪔",
                    "#4A1259", "#C2410C", "#FFD700", "#FF7A00", "#E2574C", "#FFF1A8", "#8B5CF6"),
            new FestivalTheme("holi", "Happy Holi", "🎨",
                    "#7C2D8B", "#0EA5A4", "#FF2D95", "#FFD400", "#00C2A8", "#7C3AED", "#FF6B00"),
            new FestivalTheme("eid", "Eid Mubarak", "🌙",
                    "#04443C", "#0B7A5E", "#D4AF37", "#FFFFFF", "#7FD9C0", "#F5E6A8"),
            new FestivalTheme("christmas", "Merry Christmas", "🎄",
                    "#7F1D1D", "#14532D", "#E11D48", "#16A34A", "#FFFFFF", "#FFD700"),
            new FestivalTheme("newyear", "Happy New Year", "🎉",
                    "#1E1B4B", "#7C3AED", "#FFD700", "#C0C0C0", "#FF2D95", "#38BDF8"),
            new FestivalTheme("independence", "Happy Independence Day", "🇮🇳",
                    "#B45309", "#065F46", "#FF9933", "#FFFFFF", "#138808", "#1E40AF"),
            new FestivalTheme("republic", "Happy Republic Day", "🇮🇳",
                    "#B45309", "#065F46", "#FF9933", "#FFFFFF", "#138808", "#1E40AF"),
            new FestivalTheme("ganesh", "Ganpati Bappa Morya", "🛕",
                    "#9A3412", "#B91C1C", "#FF7A00", "#FFD700", "#E2574C", "#FFE8A3"),
            new FestivalTheme("navratri", "Happy Navratri", "🪘",
                    "#7E22CE", "#DB2777", "#FF2D95", "#FFD400", "#22D3EE", "#F97316"),
            new FestivalTheme("dussehra", "Happy Dussehra", "🏹",
                    "#7C2D12", "#A16207", "#FF7A00", "#FFD700", "#DC2626", "#FDE68A"),
            new FestivalTheme("rakhi", "Happy Raksha Bandhan", "🎀",
                    "#9D174D", "#B45309", "#FB7185", "#FFD700", "#F472B6", "#FFE4E6"),
            new FestivalTheme("pongal", "Happy Pongal", "🌾",
                    "#A16207", "#15803D", "#FFD700", "#84CC16", "#FF7A00", "#FEF3C7"),
            new FestivalTheme("generic", "Celebrations", "✨",
                    "#0F1F44", "#6A0129", "#E0B437", "#FFFFFF", "#E2574C", "#38BDF8"),
    };

    /**
     * Matches after trimming and lower-casing, so " Holi " resolves to the holi theme; null, blank
     * or unlisted keys such as "xmas" fall through to the generic theme.
     */
    public static FestivalTheme of(String type) {
        if (type != null) {
            String t = type.trim().toLowerCase();
            for (FestivalTheme theme : ALL) {
                if (theme.key.equals(t)) return theme;
            }
        }
        return ALL[ALL.length - 1]; // generic
    }

    /**
     * Turns a color string into a packed ARGB int. Any string that Color.parseColor rejects with
     * IllegalArgumentException yields the fixed opaque fallback instead of failing theme
     * construction; because ALL is static, such a failure would otherwise break initialization of
     * the class.
     */
    private static int safe(String hex) {
        try {
            return Color.parseColor(hex);
        } catch (IllegalArgumentException e) {
            return 0xFF6A0029;
        }
    }
}
