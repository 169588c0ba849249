/*
 * Lists the five boss kinds, each with a display name, a colour code prefix put before its name in
 * titles and broadcasts, and whether it spawns only while premium is active; the last two are
 * premium-only.
 */
package net.ellalor.ultimate.bosses;

public enum BossType {
    ENDER_TITAN("Ender Titan", "§5", false),
    NETHER_LORD("Nether Lord", "§4", false),
    SHADOW_KING("Shadow King", "§8", false),
    VOID_BEAST("Void Beast", "§d", true),
    ANCIENT_DRAGON("Ancient Dragon", "§6", true);

    private final String displayName;
    private final String color;
    private final boolean premiumOnly;

    BossType(String displayName, String color, boolean premiumOnly) {
        this.displayName = displayName;
        this.color = color;
        this.premiumOnly = premiumOnly;
    }

    public String getDisplayName() { return displayName; }
    public String getColor() { return color; }
    public boolean isPremiumOnly() { return premiumOnly; }
}
