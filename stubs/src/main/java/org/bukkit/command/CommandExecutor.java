// Stand-in for the Paper server API, not the real server.
package org.bukkit.command;

import org.jetbrains.annotations.NotNull;

public interface CommandExecutor {

    boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args);
}
