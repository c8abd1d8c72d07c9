// Stand-in: Bukkit API.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
}
