// Stand-in for the Paper server API, not the real server.
package org.bukkit.event;

/** The stand-in's PluginManager finds handlers by the class that declares getHandlerList, so this list holds nothing. */
public class HandlerList {
}
