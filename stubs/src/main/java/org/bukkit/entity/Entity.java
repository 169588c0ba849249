// Stand-in for the Paper server API, not the real server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {

    private final UUID uuid;
    private final EntityType type;
    private final PersistentDataContainer data = new PersistentDataContainer();
    protected Location location;
    private String customName;
    private boolean customNameVisible;
    private boolean persistent;
    private boolean glowing;
    private boolean removed;

    public Entity(UUID uuid, EntityType type, Location location) {
        this.uuid = uuid;
        this.type = type;
        this.location = location;
    }

    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    /**
     * Always true here; the server can refuse a teleport.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    /**
     * Without a custom name this gives the enum constant, such as ZOMBIE, where the server gives
     * the type's display name.
     */
    public String getName() { return customName != null ? customName : type.name(); }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public void setPersistent(boolean value) { persistent = value; }
    public boolean isGlowing() { return glowing; }
    public void setGlowing(boolean value) { glowing = value; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    public boolean isDead() { return removed; }
    public boolean isValid() { return !removed && !isDead(); }

    public void remove() {
        removed = true;
        Bukkit.getServer().removeEntity(this);
    }
}
