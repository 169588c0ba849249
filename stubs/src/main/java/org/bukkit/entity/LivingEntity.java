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

public class LivingEntity extends Damageable implements ProjectileSource {

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final EntityEquipment equipment = new EntityEquipment();
    private boolean removeWhenFarAway = true;

    public LivingEntity(EntityType type, Location location) { this(UUID.randomUUID(), type, location); }

    protected LivingEntity(UUID uuid, EntityType type, Location location) { super(uuid, type, location); }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    @Override
    public double getMaxHealth() { return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue(); }

    public EntityEquipment getEquipment() { return equipment; }
    public void setRemoveWhenFarAway(boolean remove) { removeWhenFarAway = remove; }
}
