/*
 * Checks a death-chest plugin by loading it from plugin.yml into the Host test server and driving
 * joins, deaths, clicks, ticks and the locatechest command. Each test starts with alice at 0, 64,
 * 0 in world holding five dirt. It then reads back block types, the messages a player was told,
 * and the list Host.kill returns, which keeps only the items no chest took.
 */
package me.telrarex.plugin.chest;

import static org.bukkit.Material.*;
import static org.bukkit.event.block.Action.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

class ChestPluginTest {
    /**
     * Reply to locatechest when the player has no chest, both before any death and after the chest
     * expires.
     */
    private static final String NO_CHEST = "ไม่มีนะกล่องมึงอ่ะ";
    private final Host host = new Host();
    private Host.P alice;

    @BeforeEach
    void start() throws Exception {
        host.load(getClass().getClassLoader());
        alice = host.join("alice");
        alice.getInventory().addItem(new ItemStack(DIRT, 5));
    }

    private Block at(int x, int y, int z) {
        return host.getWorld("world").getBlockAt(x, y, z);
    }

    private List<ItemStack> die(String world, int x, int y, int z) {
        alice.location = new Location(host.getWorld(world), x, y, z);
        return host.kill(alice);
    }

    private String last(Host.P player) {
        return player.told.get(player.told.size() - 1);
    }

    @Test
    void joinSendsResourcePackAndMessage() {
        assertEquals(List.of("resource pack: https://cdn.modrinth.com/data/nAi1yORJ/versions/ulHOaRBQ/ThaiFontFix-1.21.zip",
                "A resource pack is required to play on this server. Downloading now..."), alice.told);
    }

    @Test
    void deathPutsDropsInChest() {
        assertTrue(host.kill(alice).isEmpty());
        assertEquals("CHEST [DIRT 5]", at(0, 64, 0).toString());
        // Twenty-eight stacks, STONE 0 to STONE 27, go into alice's emptied inventory; the 27-slot
        // chest takes the first 27, and STONE 27 is left over.
        for (int i = 0; i < 28; i++) {
            alice.getInventory().addItem(new ItemStack(STONE, i));
        }
        assertEquals("[STONE 27]", host.kill(alice).toString());
    }

    @Test
    void chestIsRemovedAfter540000Ticks() {
        host.kill(alice);
        host.tick(539999);
        assertEquals(CHEST, at(0, 64, 0).getType());
        host.tick(1);
        assertEquals(AIR, at(0, 64, 0).getType());
        host.command(alice, "locatechest");
        assertEquals(NO_CHEST, last(alice));
    }

    @Test
    void leftClickGivesItemsBackToOwnerOnly() {
        host.kill(alice);
        Host.P bob = host.join("bob");
        assertTrue(host.click(bob, LEFT_CLICK_BLOCK, at(0, 64, 0)));
        assertTrue(host.click(bob, RIGHT_CLICK_BLOCK, at(0, 64, 0)));
        // Two join messages plus one for each refused click.
        assertEquals(4, bob.told.size());
        assertEquals(CHEST, at(0, 64, 0).getType());
        assertFalse(host.click(alice, LEFT_CLICK_BLOCK, at(0, 64, 0)));
        assertEquals("[DIRT 5]", alice.getInventory().toString());
        assertEquals(AIR, at(0, 64, 0).getType());
        assertEquals("อ่ะๆๆๆ เอาไปๆๆ", last(alice));
        // The first chest's removal was due at tick 540000; the new chest is placed at tick 1 in
        // the same spot, so it must still stand at that tick.
        host.tick(1);
        host.kill(alice);
        host.tick(539999);
        assertEquals(CHEST, at(0, 64, 0).getType());
    }

    @Test
    void locateChestTellsWhereAndMinutesLeft() {
        host.command(alice, "locatechest");
        assertEquals(NO_CHEST, last(alice));
        die("world_nether", 0, 64, 0);
        host.tick(180000);
        host.command(alice, "locatechest");
        // Indices 3 and 4 skip the two join messages and the earlier no-chest reply.
        assertEquals(List.of("กล่องมึงอยู่แถวๆ 0, 64, 0", "หายใน20 นาที"), alice.told.subList(3, 5));
        List<String> console = new ArrayList<>();
        host.command(console::add, "locatechest");
        assertEquals(List.of("งง"), console);
    }

    @Test
    void searchTakesRingThenVerticalElseTellsNoRoom() {
        // Every block below y 64 is stone in Host, so at 9, 30, 9 no spot is found and all five
        // dirt stay on the ground.
        assertEquals("[DIRT 5]", die("world", 9, 30, 9).toString());
        assertEquals("ชิบหายละมึงอ่ะ", last(alice));
        at(0, 63, 1).setType(WATER);
        // The death spot is stone, but the water beside it at 0, 63, 1 takes the chest.
        die("world", 0, 63, 0);
        assertEquals(CHEST, at(0, 63, 1).getType());
        // Deep in stone, the chest goes up the column to 5, 64, 5, the lowest air block there.
        die("world", 5, 50, 5);
        assertEquals(CHEST, at(5, 64, 5).getType());
    }

    @Test
    void blocksThatAreNotDeathChestsAreLeftAlone() {
        host.kill(alice);
        // Replacing the chest with dirt keeps the expiry from clearing the block.
        at(0, 64, 0).setType(DIRT);
        host.tick(540000);
        assertEquals(DIRT, at(0, 64, 0).getType());
        at(1, 64, 0).setType(CHEST);
        assertFalse(host.click(alice, LEFT_CLICK_BLOCK, at(1, 64, 0)));
        assertEquals(CHEST, at(1, 64, 0).getType());
    }
}
