// Stand-in for the Paper server API, not the real server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {

    private final ProjectileSource shooter;

    public Projectile(ProjectileSource shooter, Location location) {
        super(UUID.randomUUID(), EntityType.ARROW, location);
        this.shooter = shooter;
    }

    public ProjectileSource getShooter() { return shooter; }
}
