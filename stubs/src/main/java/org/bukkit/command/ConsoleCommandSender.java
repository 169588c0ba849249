// Stand-in for the Paper server API, not the real server.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {

    @Override
    public void sendMessage(String message) { Bukkit.getServer().out("[Console] " + message); }

    @Override
    public String getName() { return "CONSOLE"; }
}
