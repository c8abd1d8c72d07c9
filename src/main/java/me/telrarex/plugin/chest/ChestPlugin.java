/*
 * Turns a player's death drops into a chest placed at or near the death spot, lets only the owner
 * empty it, and removes it after a fixed delay. onPlayerDeath finds a free air or water block with
 * findNearestReplaceableBlock and fills the chest. It then tags the chest state with owner,
 * deadChest and createdAt metadata and schedules a removal task. The playerChests map holds each
 * pending task, keyed first by player UUID and then by a world_x_y_z string from locationToString.
 * The task and the owner's left click in onPlayerInteract both take entries out through
 * removeChestLocation, while the locatechest command reads the map and the createdAt metadata to
 * report positions and remaining time.
 */
package me.telrarex.plugin.chest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class ChestPlugin extends JavaPlugin implements Listener {

    private static final String RESOURCE_PACK_URL = "https://cdn.modrinth.com/data/nAi1yORJ/versions/ulHOaRBQ/ThaiFontFix-1.21.zip";
    private static final String RESOURCE_PACK_SHA1 = "ff967226053e450eeead41fd37715bed8e1598f8";

    /**
     * Per player UUID, maps each live death chest's location key to its removal task;
     * removeChestLocation drops a player's entry once the inner map is empty, so a present UUID
     * has at least one chest listed.
     */
    private Map<UUID, Map<String, BukkitRunnable>> playerChests = new HashMap<>();
    /**
     * Evaluates to 20*60*15 = 18,000 ticks; the removal delay is this times 30, and locatechest
     * divides remaining ticks by this value.
     */
    private long ticksPerMinute = 20*60*15L; 

    @Override
    public void onEnable() {
        // Registers this class's @EventHandler methods; without it the join, death and interact
        // handlers never run.
        Bukkit.getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("ChestPlugin has been enabled");
    }

    @Override
    public void onDisable() {
        getLogger().info("ChestPlugin has been disabled");
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Send the resource pack to the joining player
        event.getPlayer().setResourcePack(RESOURCE_PACK_URL);

        // Inform the player about the resource pack
        event.getPlayer().sendMessage("A resource pack is required to play on this server. Downloading now...");
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
    Player player = event.getEntity();
    Location deathLocation = player.getLocation();

    // Air and water both count as free space; a null result means no free block was found in the
    // search pattern.
    Location airLocation = findNearestReplaceableBlock(deathLocation, Material.AIR, Material.WATER);

    if (airLocation != null) {
        Block airBlock = airLocation.getBlock();
        airBlock.setType(Material.CHEST);
        Chest chest = (Chest) airBlock.getState();

        int index = 0;
        for (ItemStack item : event.getDrops()) {
            // Stops at the chest's slot count, so index ends as the number of drops moved; for
            // example, 30 drops into a 27-slot chest leave index at 27.
            if (index == chest.getBlockInventory().getSize()) {
                break;
            }
            chest.getBlockInventory().setItem(index++, item);
        }

        // Only the drops copied into the chest are cleared; those that did not fit still drop on
        // the ground.
        event.getDrops().subList(0, index).clear();

        // owner is checked by onPlayerInteract, deadChest by the removal task, and createdAt (the
        // world's full time now) is the start of the countdown that locatechest reports.
        chest.setMetadata("owner", new FixedMetadataValue(this, player.getUniqueId().toString()));
        chest.setMetadata("deadChest", new FixedMetadataValue(this, true));
        chest.setMetadata("createdAt", new FixedMetadataValue(this, airLocation.getWorld().getFullTime()));

        BukkitRunnable removalTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Acts only if the block is still a chest carrying the deadChest tag, so a spot
                // already emptied and turned to air is left alone.
                if (chest.getBlock().getType() == Material.CHEST) {
                    Chest chestState = (Chest) chest.getBlock().getState();
                    if (chestState.hasMetadata("deadChest")) {
                        chestState.getBlockInventory().clear();
                        chestState.getBlock().setType(Material.AIR);
                        removeChestLocation(player.getUniqueId(), airLocation);
                        cancel();
                    }
                }
            }
        };

        // Runs once after 18,000 * 30 = 540,000 ticks.
        removalTask.runTaskLater(this, ticksPerMinute * 30L);

        addChestLocation(player.getUniqueId(), airLocation, removalTask);
    } else {
        // Nothing was cleared from the drops on this path, so they fall on the ground as usual.
        player.sendMessage("ชิบหายละมึงอ่ะ");
    }
    }


    /**
     * Returns the first block, in a fixed search order, whose type is one of the given materials,
     * or null if none matches.
     */
    private Location findNearestReplaceableBlock(Location startLocation, Material... replaceableMaterials) {
    int searchRadius = 5;
    int searchY = 20;
    // For each distance d, every axis offset is one of 0, -d or d, so a shell checks at most 27
    // points (cube corners, edge midpoints and face centres) rather than every block on it. The
    // first match in this order wins, so the result is not always the closest block by distance.
    for (int d = 0; d <= searchRadius; d++) {
        for (int dx : new int[]{0, -d, d}) {
            for (int dy : new int[]{0, -d, d}) {
                for (int dz : new int[]{0, -d, d}) {
                    Location checkLocation = startLocation.clone().add(dx, dy, dz);
                    Block checkBlock = checkLocation.getBlock();
                    for (Material material : replaceableMaterials) {
                        if (checkBlock.getType() == material) {
                            return checkLocation;
                        }
                    }
                }
            }
        }
    }
    // Fall back to a vertical search straight above and below the start
    for (int d = 0; d <= searchY; d++) {
        // Alternates below and above the start, up to 20 blocks each way.
        for (int dy : new int[]{0, -d, d}) {
            Location checkLocation = startLocation.clone().add(0, dy, 0);
            Block checkBlock = checkLocation.getBlock();
            for (Material material : replaceableMaterials) {
                if (checkBlock.getType() == material) {
                    return checkLocation;
                }
            }
        }
    }
    return null;
}


    private boolean isReplaceable(Material material) {
        return material == Material.GRASS_BLOCK || material == Material.DIRT;
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // getClickedBlock is null when the player clicks air, so this check keeps the getType call
        // from failing.
        if (event.getClickedBlock() != null) {
            if (event.getClickedBlock().getType() == Material.CHEST) {
                Block block = event.getClickedBlock();
                Chest chest = (Chest) block.getState();

                if (chest.hasMetadata("owner")) {
                    String ownerUUID = chest.getMetadata("owner").get(0).asString();
                    Player player = event.getPlayer();

                    // Only the owner's left click empties the chest; an owner's right click
                    // matches neither branch and opens the chest normally.
                    if (player.getUniqueId().toString().equals(ownerUUID) && event.getAction() == Action.LEFT_CLICK_BLOCK) {
                        // Empty slots are null in getContents and are skipped.
                        for (ItemStack item : chest.getBlockInventory().getContents()) {
                            if (item != null) {
                                player.getInventory().addItem(item);
                            }
                        }

                        chest.getBlockInventory().clear();
                        // The block becomes air here, so even a removal task that still ran would
                        // fail its chest-type check.
                        block.setType(Material.AIR);
                        player.sendMessage("อ่ะๆๆๆ เอาไปๆๆ");
                        // Cancel removal task for this chest
                        BukkitRunnable removalTask = playerChests.getOrDefault(player.getUniqueId(), new HashMap<>())
                                .get(locationToString(chest.getLocation()));
                        if (removalTask != null) {
                            removalTask.cancel();
                        }
                        // Also removes the player's UUID entry when this was their last chest.
                        removeChestLocation(player.getUniqueId(), chest.getLocation());
                    } else if (!player.getUniqueId().toString().equals(ownerUUID)) {
                        // A different player's interaction is cancelled whatever the click type.
                        event.setCancelled(true);
                        player.sendMessage("\u0e43\u0e08\u0e40\u0e22\u0e47\u0e19\u0e19\u0e49\u0e2d\u0e07\u0e19\u0e35\u0e48\u0e01\u0e25\u0e48\u0e48\u0e2d\u0e07\u0e04\u0e19\u0e2d\u0e37\u0e48\u0e19");
                    }
                }
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("locatechest")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("งง");
                return true;
            }

            Player player = (Player) sender;

            // A missing UUID means the player has no tracked chests, since emptied inner maps are
            // removed.
            if (playerChests.containsKey(player.getUniqueId())) {
                Map<String, BukkitRunnable> chests = playerChests.get(player.getUniqueId());

                for (String locationString : chests.keySet()) {
                    Location chestLocation = parseLocation(locationString);
                    if (chestLocation != null) {
                        player.sendMessage("กล่องมึงอยู่แถวๆ " + chestLocation.getBlockX() + ", " + chestLocation.getBlockY() + ", " + chestLocation.getBlockZ());

                        long currentTime = chestLocation.getWorld().getFullTime();
                        // Reads createdAt from the block at the stored position, which the death
                        // handler set when the chest was placed.
                        long chestCreationTime = chestLocation.getBlock().getState().getMetadata("createdAt").get(0).asLong();

                        // Calculate the remaining time before the chest is destroyed
                        long ticksLeft = chestCreationTime + (ticksPerMinute * 30) - currentTime;
                        // Integer division by 18,000 ticks; for example, created at 1,000 and now
                        // at 100,000 gives 1,000 + 540,000 - 100,000 = 441,000 ticks, and 441,000
                        // / 18,000 = 24.
                        long minutesLeft = ticksLeft / ticksPerMinute;

                        player.sendMessage("หายใน" + minutesLeft + " นาที");
                    }
                }
            } else {
                player.sendMessage("ไม่มีนะกล่องมึงอ่ะ");
            }

            return true;
        }

        return false;
    }

    private void addChestLocation(UUID playerId, Location location, BukkitRunnable removalTask) {
        // Creates the inner map on a player's first chest; a later chest at the same block key
        // replaces the earlier entry.
        if (!playerChests.containsKey(playerId)) {
            playerChests.put(playerId, new HashMap<>());
        }
        playerChests.get(playerId).put(locationToString(location), removalTask);
    }

    private void removeChestLocation(UUID playerId, Location location) {
        if (playerChests.containsKey(playerId)) {
            Map<String, BukkitRunnable> chests = playerChests.get(playerId);
            String chestKeyToRemove = null;
            // Matches on the same string form that addChestLocation stored, so only block
            // coordinates and world name matter.
            for (String locationString : chests.keySet()) {
                if (locationString.equals(locationToString(location))) {
                    chestKeyToRemove = locationString;
                    break;
                }
            }
            if (chestKeyToRemove != null) {
                chests.remove(chestKeyToRemove);
                // Removing the emptied inner map keeps containsKey in onCommand meaning at least
                // one chest remains.
                if (chests.isEmpty()) {
                    playerChests.remove(playerId);
                }
            }
        }
    }

    private String locationToString(Location location) {
        // Uses block coordinates, so any position inside a block yields the same key; for example,
        // world "world" at 10.7, 64, -5.2 gives "world_10_64_-6".
        return location.getWorld().getName() + "_" + location.getBlockX() + "_" + location.getBlockY() + "_" + location.getBlockZ();
    }

    private Location parseLocation(String locationString) {
        String[] parts = locationString.split("_");
        // Takes the last three parts as coordinates and rejoins the rest as the world name; for
        // example, "my_world_10_64_-6" gives world "my_world" and 10, 64, -6, and a minus sign
        // does not split because only underscores separate parts.
        if (parts.length >= 4) {
            // World names may themselves contain underscores
            String worldName = String.join("_", Arrays.copyOfRange(parts, 0, parts.length - 3));
            int x = Integer.parseInt(parts[parts.length - 3]);
            int y = Integer.parseInt(parts[parts.length - 2]);
            int z = Integer.parseInt(parts[parts.length - 1]);
            return new Location(Bukkit.getWorld(worldName), x, y, z);
        }
        return null;
    }
}
