// Stand-in for the Paper server API, not the real server.
package org.bukkit;

import org.bukkit.block.Block;

public class Location implements Cloneable {

    private World world;
    private double x;
    private double y;
    private double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setY(double y) { this.y = y; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public Block getBlock() { return world.getBlockAt(this); }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public double distanceSquared(Location o) {
        if (o.world != world) throw new IllegalArgumentException("Cannot measure distance between worlds");
        return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }

    @Override
    public String toString() {
        // Prints only x y z to one decimal, such as "0.0 65.0 0.0", unlike Bukkit's
        // Location{world=...} form; World.dropItemNaturally writes this text to the output.
        return String.format(java.util.Locale.ROOT, "%.1f %.1f %.1f", x, y, z);
    }
}
