// Stand-in for the Paper server API, not the real server.
package org.bukkit;

public final class Color {

    private final int rgb;

    /**
     * Masks extra bits, unlike Bukkit, which rejects values above 24 bits.
     */
    private Color(int rgb) { this.rgb = rgb & 0xFFFFFF; }

    public static Color fromRGB(int rgb) { return new Color(rgb); }

    public static Color fromRGB(int red, int green, int blue) { return new Color((red << 16) | (green << 8) | blue); }

}
