// Stand-in: Bukkit API.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
    String getName();
    long getFullTime();
    Block getBlockAt(int x, int y, int z);
}
