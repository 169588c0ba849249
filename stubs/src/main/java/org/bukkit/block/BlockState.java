// Stand-in for the Paper server API, not the real server.
package org.bukkit.block;

public class BlockState {

    protected final Block block;

    BlockState(Block block) { this.block = block; }

}
