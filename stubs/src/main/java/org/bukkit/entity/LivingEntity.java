// Stand-in for the Paper server API, not the real server.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.projectiles.ProjectileSource;

public class LivingEntity extends Entity implements ProjectileSource {

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final EntityEquipment equipment = new EntityEquipment();
    private boolean removeWhenFarAway = true;
    private double health = 20.0;
    private Player killer;

    public LivingEntity(EntityType type, Location location) { this(UUID.randomUUID(), type, location); }

    protected LivingEntity(UUID uuid, EntityType type, Location location) { super(uuid, type, location); }

    /**
     * Any attribute is created on first request, so this never gives null; the server gives null
     * for attributes the entity type lacks.
     */
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public double getHealth() { return health; }

    public void setHealth(double value) {
        if (value < 0 || value > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + ", but was " + value);
        }
        health = value;
    }

    public double getMaxHealth() { return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue(); }

    public Player getKiller() { return killer; }
    public void setKiller(Player player) { killer = player; }

    @Override
    public boolean isDead() { return health <= 0 || super.isDead(); }

    public EntityEquipment getEquipment() { return equipment; }
    public void setRemoveWhenFarAway(boolean remove) { removeWhenFarAway = remove; }
}
