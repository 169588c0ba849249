// Stand-in for the Paper server API, not the real server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/**
 * getKiller sits here rather than on LivingEntity, so that EntityDeathEvent.getEntity() can hand
 * out a Damageable: on Java 17 "event.getEntity() instanceof LivingEntity entity" does not compile
 * when the expression already is a LivingEntity.
 */
public class Damageable extends Entity {

    private double health = 20.0;
    private Player killer;

    public Damageable(UUID uuid, EntityType type, Location location) { super(uuid, type, location); }

    public double getHealth() { return health; }

    public void setHealth(double value) {
        if (value < 0 || value > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + ", but was " + value);
        }
        health = value;
    }

    public double getMaxHealth() { return 20.0; }

    public Player getKiller() { return killer; }
    public void setKiller(Player player) { killer = player; }

    @Override
    public boolean isDead() { return health <= 0 || super.isDead(); }
}
