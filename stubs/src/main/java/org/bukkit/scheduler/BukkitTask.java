// Stand-in: Bukkit API.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
