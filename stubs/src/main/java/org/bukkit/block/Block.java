// Stand-in: Bukkit API.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.metadata.Metadatable;

public interface Block extends Metadatable {
    Material getType();
    void setType(Material type);
    BlockState getState();
}
