// Stand-in for the Paper server API, not the real server.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
