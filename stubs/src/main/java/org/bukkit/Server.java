// Stand-in: Bukkit API.
package org.bukkit;

import java.util.List;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();
    List<World> getWorlds();
    World getWorld(String name);
    BukkitScheduler getScheduler();
}
