// Stand-in for the Paper server API, not the real server.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/** A place in a world; two blocks at the same place are equal. */
public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return world.typeAt(x, y, z); }
    public void setType(Material type) { world.setTypeAt(x, y, z, type); }
    /**
     * applyPhysics is ignored, so neighbouring blocks never react, where Bukkit applies physics
     * updates when it is true.
     */
    public void setType(Material type, boolean applyPhysics) { setType(type); }
    public Biome getBiome() { return world.biomeAt(x, y, z); }

    public BlockState getState() {
        return getType() == Material.CHEST ? new Chest(this) : new BlockState(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() { return (x * 31 + y) * 31 + z; }
}
