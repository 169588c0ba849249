// Stand-in for the Paper server API, not the real server.
package org.bukkit;

/** Particles are not drawn by the stand-in. */
public enum Particle {
    END_ROD, FIREWORKS_SPARK, REDSTONE;

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }
    }
}
