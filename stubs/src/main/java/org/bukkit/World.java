// Stand-in for the Paper server API, not the real server.
package org.bukkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * One flat world: grass at y 64, stone below, air above, and only the blocks that were set are
 * stored. Particles are not drawn and dropped items only go to the log.
 */
public class World {

    private static final int GROUND = 64;

    private final Server server;
    private final String name;
    private final Map<String, Material> changed = new ConcurrentHashMap<>();
    private final Map<String, Inventory> chests = new ConcurrentHashMap<>();
    private final WorldBorder border = new WorldBorder(this);

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public int getMaxHeight() { return 320; }
    public Location getSpawnLocation() { return new Location(this, 0, GROUND + 1, 0); }
    public WorldBorder getWorldBorder() { return border; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Block getBlockAt(Location loc) { return getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()); }

    public int getHighestBlockYAt(int x, int z) {
        int y = GROUND;
        for (String key : changed.keySet()) {
            String[] p = key.split(",");
            if (Integer.parseInt(p[0]) == x && Integer.parseInt(p[2]) == z) y = Math.max(y, Integer.parseInt(p[1]));
        }
        while (y > -64 && typeAt(x, y, z) == Material.AIR) y--;
        return y;
    }

    public int getHighestBlockYAt(Location loc) { return getHighestBlockYAt(loc.getBlockX(), loc.getBlockZ()); }

    public Material typeAt(int x, int y, int z) {
        Material set = changed.get(x + "," + y + "," + z);
        if (set != null) return set;
        return y > GROUND ? Material.AIR : y == GROUND ? Material.GRASS_BLOCK : Material.STONE;
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        String key = x + "," + y + "," + z;
        changed.put(key, type);
        if (type != Material.CHEST) chests.remove(key);
    }

    /** The inventory that the chest at this place keeps. */
    public Inventory chestInventory(Block block) {
        // Kept by coordinates and created empty on first use, whether or not a chest stands there;
        // setTypeAt forgets it, items and all, once the place holds anything else.
        return chests.computeIfAbsent(block.getX() + "," + block.getY() + "," + block.getZ(),
                k -> new Inventory(null, 27, null, org.bukkit.event.inventory.InventoryType.CHEST));
    }

    /**
     * Plains everywhere, a fixed value.
     */
    public Biome biomeAt(int x, int y, int z) { return Biome.PLAINS; }

    public Entity spawnEntity(Location loc, EntityType type) {
        LivingEntity entity = new LivingEntity(type, loc.clone());
        server.addEntity(entity);
        return entity;
    }

    /**
     * Empty body: no particles reach anyone, where the server shows them to nearby players.
     */
    public void spawnParticle(Particle particle, Location loc, int count, double offX, double offY, double offZ, double extra) {
    }

    public <T> void spawnParticle(Particle particle, Location loc, int count, double offX, double offY, double offZ, double extra, T data) {
    }

    public void dropItemNaturally(Location loc, ItemStack item) {
        server.out("[" + name + "] dropped " + item.getAmount() + " " + item.getType() + " at " + loc);
    }
}
