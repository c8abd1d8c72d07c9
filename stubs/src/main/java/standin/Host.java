// Stand-in for a Minecraft server: loads plug-ins by their plugin.yml and plays the host.
package standin;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;
import java.util.function.Consumer;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.metadata.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.*;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.Yaml;

public class Host implements Server, PluginManager, BukkitScheduler {
    private long time;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, P> players = new HashMap<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Consumer<Object>> handlers = new ArrayList<>();
    private final Map<Runnable, Long> tasks = new LinkedHashMap<>();

    public Host() {
        for (String name : List.of("world", "world_nether")) {
            worlds.put(name, new W(name));
        }
        Bukkit.setServer(this);
    }

    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        for (String name : ((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet()) {
            commands.put(name, plugin);
        }
        plugins.add(plugin);
        plugin.onEnable();
    }

    public PluginManager getPluginManager() { return this; }
    public World getWorld(String name) { return worlds.get(name); }
    public BukkitScheduler getScheduler() { return this; }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(event -> {
                    try {
                        if (method.getParameterTypes()[0].isInstance(event)) {
                            method.invoke(listener, event);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }

    public void call(Object event) { handlers.forEach(handler -> handler.accept(event)); }

    /**
     * The plugin argument is ignored; Bukkit refuses plugins that are not enabled.
     */
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.put(task, time + delay);
        return () -> tasks.remove(task);
    }

    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            time++;
            for (Runnable task : new ArrayList<>(tasks.keySet())) {
                if (tasks.getOrDefault(task, Long.MAX_VALUE) <= time) {
                    tasks.remove(task);
                    task.run();
                }
            }
        }
    }

    public P join(String name) {
        P player = new P(name);
        players.put(name, player);
        call(new PlayerJoinEvent(player));
        return player;
    }

    public List<ItemStack> kill(P player) {
        List<ItemStack> drops = new ArrayList<>(player.inventory.list());
        player.inventory.clear();
        call(new PlayerDeathEvent(player, drops));
        return drops;
    }

    public boolean click(P player, Action action, Block block) {
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, block);
        call(event);
        return event.isCancelled();
    }

    public void command(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        JavaPlugin plugin = commands.get(words[0]);
        if (plugin == null) {
            sender.sendMessage("Unknown command");
        } else {
            plugin.onCommand(sender, new Command(words[0]) {}, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private Location at(String[] words, int index) {
        return new Location(worlds.getOrDefault(words[words.length - 1], getWorld("world")), Integer.parseInt(words[index]), Integer.parseInt(words[index + 1]), Integer.parseInt(words[index + 2]));
    }

    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "give" -> players.get(words[1]).inventory.addItem(new ItemStack(Material.valueOf(words[2]), Integer.parseInt(words[3])));
            case "tp" -> players.get(words[1]).location = at(words, 2);
            case "setblock" -> at(words, 1).getBlock().setType(Material.valueOf(words[4]));
            case "block" -> System.out.println(at(words, 1).getBlock());
            case "inv" -> System.out.println(players.get(words[1]).inventory);
            case "kill" -> System.out.println("dropped on the ground: " + kill(players.get(words[1])));
            case "click" -> System.out.println(click(players.get(words[1]), Action.valueOf(words[2] + "_CLICK_BLOCK"), at(words, 3).getBlock()) ? "click cancelled" : "click done");
            case "tick" -> tick(Long.parseLong(words[1]));
            case "as" -> command(players.get(words[1]), line.trim().split("\\s+", 3)[2]);
            default -> command(System.out::println, line);
        }
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host();
        for (File jar : new File(args[0]).listFiles((dir, name) -> name.endsWith(".jar"))) {
            host.load(new URLClassLoader(new URL[]{jar.toURI().toURL()}, Host.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                host.run(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        host.plugins.forEach(JavaPlugin::onDisable);
    }

    private class W implements World {
        private final String name;
        private final Map<String, Blk> blocks = new HashMap<>();

        W(String name) { this.name = name; }
        public String getName() { return name; }
        public long getFullTime() { return time; }
        public Block getBlockAt(int x, int y, int z) { return blocks.computeIfAbsent(x + " " + y + " " + z, key -> new Blk(new Location(this, x, y, z))); }
    }

    /**
     * Every block is also a Chest, so casting any state to Chest works here; in Bukkit only chest
     * blocks give Chest states.
     */
    private static class Blk implements Block, Chest {
        private final Location location;
        private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
        private Material type;
        private Inv inventory;

        Blk(Location location) {
            this.location = location;
            // Blocks start as stone below y 64 and as air from 64 up, unlike generated terrain.
            type = location.getBlockY() < 64 ? Material.STONE : Material.AIR;
        }

        public Material getType() { return type; }

        public void setType(Material type) {
            this.type = type;
            inventory = type == Material.CHEST ? inventory : null;
        }

        /**
         * Returns the live block, so changes show at once; Bukkit returns a snapshot that needs
         * update().
         */
        public Blk getState() { return this; }
        public Blk getBlock() { return this; }
        public Location getLocation() { return location; }
        public Inv getBlockInventory() { return inventory == null ? inventory = new Inv(27) : inventory; }
        /**
         * Replaces all values for the key whatever the plugin; Bukkit keeps one value per owning
         * plugin.
         */
        public void setMetadata(String key, MetadataValue value) { metadata.put(key, List.of(value)); }
        public List<MetadataValue> getMetadata(String key) { return metadata.getOrDefault(key, List.of()); }
        public boolean hasMetadata(String key) { return metadata.containsKey(key); }
        public String toString() { return type + (type == Material.CHEST ? " " + getBlockInventory() : ""); }
    }

    public static class Inv implements PlayerInventory {
        private final ItemStack[] items;

        Inv(int size) { items = new ItemStack[size]; }
        public int getSize() { return items.length; }
        public void setItem(int index, ItemStack item) { items[index] = item; }
        public ItemStack[] getContents() { return items.clone(); }
        public void clear() { Arrays.fill(items, null); }

        /**
         * Each stack takes the first empty slot, with none of the merging into similar stacks or
         * the stack-size limit that Bukkit applies.
         */
        public HashMap<Integer, ItemStack> addItem(ItemStack... added) {
            HashMap<Integer, ItemStack> left = new HashMap<>();
            for (int i = 0; i < added.length; i++) {
                int free = Arrays.asList(items).indexOf(null);
                if (free < 0) {
                    left.put(i, added[i]);
                } else {
                    items[free] = added[i];
                }
            }
            return left;
        }

        List<ItemStack> list() { return Arrays.stream(items).filter(Objects::nonNull).toList(); }
        public String toString() { return list().toString(); }
    }

    public class P implements Player {
        private final String name;
        private final UUID id = UUID.randomUUID();
        private final Inv inventory = new Inv(36);
        public final List<String> told = new ArrayList<>();
        public Location location = new Location(getWorld("world"), 0, 64, 0);

        P(String name) { this.name = name; }
        public UUID getUniqueId() { return id; }
        public Location getLocation() { return location; }
        public Inv getInventory() { return inventory; }

        public void sendMessage(String message) {
            told.add(message);
            System.out.println("[" + name + "] " + message);
        }

        /**
         * Only records the URL as a message, which the tests read from told; Bukkit sends the
         * client a pack request.
         */
        public void setResourcePack(String url) { sendMessage("resource pack: " + url); }
    }
}
