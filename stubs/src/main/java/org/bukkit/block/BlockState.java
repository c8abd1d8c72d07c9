// Stand-in: Bukkit API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.metadata.Metadatable;

public interface BlockState extends Metadatable {
    Block getBlock();
    Location getLocation();
}
