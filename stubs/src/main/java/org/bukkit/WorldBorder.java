// Stand-in for the Paper server API, not the real server.
package org.bukkit;

/** A border change with a duration takes effect at once here. */
public class WorldBorder {

    private final World world;
    private double centerX;
    private double centerZ;
    private double size = 6.0E7;
    private double damageAmount = 0.2;
    private int warningDistance = 5;

    WorldBorder(World world) { this.world = world; }

    public Location getCenter() { return new Location(world, centerX, 0, centerZ); }

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public double getSize() { return size; }
    public void setSize(double newSize) { size = newSize; }
    public void setSize(double newSize, long seconds) { size = newSize; }
    public void setDamageAmount(double damage) { damageAmount = damage; }
    public void setWarningDistance(int distance) { warningDistance = distance; }
}
