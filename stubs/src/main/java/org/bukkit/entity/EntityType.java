// Stand-in for the Paper server API, not the real server.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, WITHER_SKELETON, VINDICATOR, ENDERMAN, ELDER_GUARDIAN, ARROW
}
