// Stand-in for the Paper server API, not the real server.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    UUID getUniqueId();

    /** Null when the server has never seen this player. */
    String getName();
}
