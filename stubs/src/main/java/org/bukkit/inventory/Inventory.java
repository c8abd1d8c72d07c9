// Stand-in: Bukkit API.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();
    void setItem(int index, ItemStack item);
    ItemStack[] getContents();
    void clear();
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
