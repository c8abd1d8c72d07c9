// Stand-in: Bukkit API.
package org.bukkit.plugin.java;

import java.util.logging.Logger;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    public void onEnable() { }
    public void onDisable() { }
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    /**
     * Uses class name, unlike Bukkit's plugin logger.
     */
    public Logger getLogger() { return Logger.getLogger(getClass().getSimpleName()); }
}
