// Stand-in: Bukkit API.
package org.bukkit;

public enum Material {
    AIR, WATER, CHEST, GRASS_BLOCK, DIRT, STONE
}
