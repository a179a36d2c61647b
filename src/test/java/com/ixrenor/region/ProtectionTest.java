/*
 * Checks the listeners that guard rented regions, and the NPC commands. Each check fires a Bukkit
 * event through the server's plugin manager and reads whether it ends up cancelled, which message
 * arrives and which inventory opens. setUp gives each test a new server in a temporary folder,
 * with a region shop that holds only air and one stone block. New regions list AIR as their only
 * editable material, so the air is editable and the stone is not. The helpers cancelled and
 * blocked wrap the dispatch, so one assertion covers break, place and left-click at once.
 */
package com.ixrenor.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.v1_8_R2.NBTTagCompound;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R2.entity.CraftEntity;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProtectionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	TestServer test;
	World w;
	Player bob;
	/**
	 * Title the offers inventory of region shop must carry, whether it was opened from a sign or
	 * from an NPC.
	 */
	static final String OFFERS = "\u00a7r\u00a7e\u00a7n\u00a7t\u00a79shop";

	/** Region shop is 0..1 64 0..1, all editable but the stone at 1 64 1. */
	@Before
	public void setUp() throws Exception {
		test = new TestServer(folder.getRoot());
		w = test.server.getWorld("world");
		// The stone is placed before the region is created and saved, so its block record holds
		// STONE rather than AIR. 1 64 1 is also the corner where test.region puts the spawn.
		w.setType(1, 64, 1, Material.STONE);
		test.region("shop", 0, 64, 0, 1, 64, 1, "100 days 2");
		bob = test.player("Bob");
	}

	/**
	 * Dispatches the event through the plugin manager, then reads its cancelled flag. An event
	 * that was already cancelled before the call is expected to stay cancelled, as the last piston
	 * assertion shows.
	 */
	private boolean cancelled(Event event) {
		test.server.getPluginManager().callEvent(event);
		return event.isCancelled();
	}

	/** Whether breaking, placing and left-clicking the block are cancelled, as t/f. */
	private String blocked(Player player, int x, int y, int z) {
		// The three events are built on the same block in the order break, place, left-click. So
		// "ftt" would mean only breaking is allowed, and the renter on an editable block expects
		// "fff".
		Block b = w.getBlockAt(x, y, z);
		return (cancelled(new BlockBreakEvent(b, player)) ? "t" : "f") + (cancelled(new BlockPlaceEvent(b, player)) ? "t" : "f")
				+ (cancelled(new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, b)) ? "t" : "f");
	}

	/**
	 * The sign listener rewrites the lines array in place: "[rent]" becomes the configured prefix,
	 * the region name gets a colour code and "&a" is translated. A player without permission gets
	 * only a message, and the array is left untouched.
	 */
	@Test
	public void signMakerMakesARentSignThatOpensTheOffers() {
		String[] lines = {"[rent]", "Shop", "&aDaily", ""};
		assertFalse(cancelled(new SignChangeEvent(w.getBlockAt(9, 64, 9), test.admin, lines)));
		assertEquals(Arrays.asList(test.plugin.getString("Prefix"), "\u00a79Shop", "\u00a7aDaily", ""), Arrays.asList(lines));
		String[] other = {"[rent]", "shop", "", ""};
		// Bob's sign change is not asserted cancelled; only his last message and the unchanged
		// first line are checked.
		cancelled(new SignChangeEvent(w.getBlockAt(9, 64, 9), bob, other));
		assertEquals(test.message("insufficient_permission"), bob.getMessages().get(bob.getMessages().size() - 1));
		assertEquals("[rent]", other[0]);

		// The sign is built from the already rewritten lines, so the right-click below sees the
		// text a created rent sign carries.
		w.setType(9, 64, 9, Material.SIGN_POST);
		for (int i = 0; i < 4; i++) {
			w.getBlockAt(9, 64, 9).getState().setLine(i, lines[i]);
		}
		assertFalse(cancelled(new PlayerInteractEvent(bob, Action.RIGHT_CLICK_BLOCK, w.getBlockAt(9, 64, 9))));
		assertEquals(OFFERS, bob.getOpenInventory().getTitle());
		// Left-clicking the same sign is cancelled, while the right-click above was let through.
		assertTrue(cancelled(new PlayerInteractEvent(bob, Action.LEFT_CLICK_BLOCK, w.getBlockAt(9, 64, 9))));
	}

	@Test
	public void npcIsFrozenRecordedNamedOffersAndIsRemovedByAnAdmin() {
		// The admin stands at 5 64 5, outside region shop, holding the stone that the NPC must
		// carry in its hand.
		test.admin.teleport(new Location(w, 5, 64, 5));
		ItemStack item = new ItemStack(Material.STONE, 1);
		test.admin.getEquipment().setItemInHand(item);
		// The short name create is accepted here, while the next test types createNPC.
		assertEquals(test.message("succesfull_creation_npc"), test.type(test.admin, "/regionRent NPC create shop zombie Sam"));
		Zombie npc = null;
		ArmorStand stand = null;
		// Keeps the last zombie and the last armor stand found, so the test relies on this command
		// having made the only ones; the stand carries the NPC's name.
		for (Entity e : w.getEntities()) {
			if (e instanceof Zombie) npc = (Zombie) e;
			if (e instanceof ArmorStand) stand = (ArmorStand) e;
		}
		assertEquals(item, npc.getEquipment().getItemInHand());
		// After the call on the entity's handle, the tag must hold NoAI set to 1, which is how the
		// test sees that the zombie's AI is off.
		NBTTagCompound tag = new NBTTagCompound();
		((CraftEntity) npc).getHandle().c(tag);
		assertEquals(1, tag.getByte("NoAI"));
		assertFalse(stand.isVisible());
		assertEquals("\u00a79Sam", stand.getCustomName());
		// NPCs.yml is read straight from disk with no save command, so creating the NPC must
		// already have written it. The file is keyed by the entity's UUID string, with the region
		// name as the value.
		YamlConfiguration npcs = YamlConfiguration.loadConfiguration(new File(folder.getRoot(), "plugins/RegionRent/NPCs.yml"));
		assertEquals("shop", npcs.getString(npc.getUniqueId() + ""));

		// A right-click and a hit by an ordinary player are both cancelled, yet both open the
		// offers. The inventory is closed between them, so the second check cannot pass on the one
		// left open.
		assertTrue(cancelled(new PlayerInteractEntityEvent(bob, npc)));
		assertEquals(OFFERS, bob.getOpenInventory().getTitle());
		bob.closeInventory();
		assertTrue(cancelled(new EntityDamageByEntityEvent(bob, npc)));
		assertEquals(OFFERS, bob.getOpenInventory().getTitle());

		// The admin's hit is let through and deletes the NPC. The entities are checked only after
		// one tick, so removal may come after the event, and the name stand must go with the NPC.
		assertFalse(cancelled(new EntityDamageByEntityEvent(test.admin, npc)));
		assertEquals(test.message("succesfull_delete_npc"), test.admin.getMessages().get(test.admin.getMessages().size() - 1));
		test.ticks(1);
		assertFalse(w.getEntities().contains(npc));
		assertFalse(w.getEntities().contains(stand));
	}

	@Test
	public void removeNpcBesideAndCommandErrors() {
		test.admin.teleport(new Location(w, 5, 64, 5));
		// createNPC with no name; the entity count taken after it measures the removal.
		test.type(test.admin, "/regionRent NPC createNPC shop villager");
		int count = w.getEntities().size();
		// removeNPC with no arguments finds the NPC standing beside the admin at 5 64 5. The count
		// falls by exactly one, so an unnamed NPC leaves no second entity, and a second try finds
		// nothing.
		assertEquals(test.message("succesfull_delete_npc"), test.type(test.admin, "/regionRent NPC removeNPC"));
		test.ticks(1);
		assertEquals(count - 1, w.getEntities().size());
		assertEquals(test.message("NPC_not_found"), test.type(test.admin, "/regionRent NPC removeNPC"));
		// An unknown region answers inexistent_region. Too few arguments give the createNPC usage
		// line, even when the command was typed as create.
		assertEquals(test.message("inexistent_region"), test.type(test.admin, "/regionRent NPC create nowhere zombie"));
		assertEquals("\u00a79/regionRent NPC createNPC <regionName/groupName> <entityType> [NPCname]",
				test.type(test.admin, "/regionRent NPC create shop"));
	}

	@Test
	public void onlyTheRenterChangesEditableBlocksAndFireBurnsOnlyThem() {
		// The 500 pays for offer 0 of region shop, "100 days 2".
		test.server.getEconomy().depositPlayer("Bob", 500);
		test.type(bob, "/regionRent buy shop 0");
		// The renter may break, place and click the editable air at 0 64 0, but not the stone at 1
		// 64 1. Another player is refused even on the air, and blocks outside any region are left
		// alone.
		assertEquals("fff", blocked(bob, 0, 64, 0));
		assertEquals("ttt", blocked(bob, 1, 64, 1));
		assertEquals("ttt", blocked(test.player("Eve"), 0, 64, 0));
		assertEquals("fff", blocked(bob, 5, 64, 5));
		// Burning follows the editable rule with no player involved: it is allowed on the air
		// block and cancelled on the stone.
		assertFalse(cancelled(new BlockBurnEvent(w.getBlockAt(0, 64, 0))));
		assertTrue(cancelled(new BlockBurnEvent(w.getBlockAt(1, 64, 1))));
	}

	@Test
	public void explosionReachingIntoAnyOfTwoRegionsIsCancelled() {
		// A second region, so reaching either region on its own is enough to cancel.
		test.region("hall", 10, 64, 10, 11, 64, 11, "100 days 2");
		Block out = w.getBlockAt(5, 64, 5);
		// One block inside a region cancels the whole explosion, including the block at 5 64 5
		// that lies outside. Only an explosion that touches no region goes ahead; the exploding
		// entity is null here.
		assertTrue(cancelled(new EntityExplodeEvent(null, list(out, w.getBlockAt(0, 64, 0)))));
		assertTrue(cancelled(new EntityExplodeEvent(null, list(out, w.getBlockAt(10, 64, 10)))));
		assertFalse(cancelled(new EntityExplodeEvent(null, list(out, w.getBlockAt(6, 64, 6)))));
	}

	/**
	 * Copies into an ArrayList, so each event gets a resizable list of its own rather than the
	 * fixed-size view of Arrays.asList.
	 */
	private List<Block> list(Block... blocks) {
		return new ArrayList<Block>(Arrays.asList(blocks));
	}

	@Test
	public void pistonsMoveAllEditableOrNoRegionBlocksButNotMixed() {
		// Region hall, from 0 64 2 to 1 64 3, borders shop on the south and has no offers.
		test.region("hall", 0, 64, 2, 1, 64, 3);
		Block a = w.getBlockAt(0, 64, 0), out = w.getBlockAt(5, 64, 5);
		// Pushing block a south keeps it inside shop at 0 64 1, and a block in no region moves
		// freely. The block at 1 64 0 pushed east would land at 2 64 0, outside shop, so that push
		// is cancelled.
		assertFalse(cancelled(new BlockPistonExtendEvent(list(a), BlockFace.SOUTH)));
		assertFalse(cancelled(new BlockPistonExtendEvent(list(out), BlockFace.SOUTH)));
		assertTrue(cancelled(new BlockPistonExtendEvent(list(w.getBlockAt(1, 64, 0)), BlockFace.EAST)));
		// A retraction is judged on the listed blocks: a shop block alone or a free block alone
		// passes, but the two together are mixed and cancelled.
		assertFalse(cancelled(new BlockPistonRetractEvent(list(a), true)));
		assertFalse(cancelled(new BlockPistonRetractEvent(list(out), true)));
		assertTrue(cancelled(new BlockPistonRetractEvent(list(a, out), true)));

		// 0 64 1 is the southern row of shop, so pushing it south enters hall.
		Block border = w.getBlockAt(0, 64, 1);
		// The handler is also called directly, outside the plugin manager, with an empty block
		// list; the test only needs this to return without an exception.
		test.plugin.onPistonEvent(new BlockPistonExtendEvent(list(), BlockFace.UP));
		assertTrue(cancelled(new BlockPistonExtendEvent(list(border), BlockFace.SOUTH)));
		// A shop block and a hall block in one retraction also count as mixed, even though both
		// lie in regions.
		assertTrue(cancelled(new BlockPistonRetractEvent(list(border, w.getBlockAt(0, 64, 2)), true)));
		// A push that passes on its own (compare the first one) stays cancelled when it arrives
		// already cancelled.
		BlockPistonExtendEvent cancelledBefore = new BlockPistonExtendEvent(list(a), BlockFace.SOUTH);
		cancelledBefore.setCancelled(true);
		assertTrue(cancelled(cancelledBefore));
	}

	@Test
	public void helpPagesForAdminsAndUnknownCommand() {
		Player npcAdmin = test.player("Nick");
		// The NPC permission alone gives a page 2 that ends with the two NPC commands, createNPC
		// just before removeNPC. The removeNPC line is checked in full, colour codes included.
		npcAdmin.addPermission("regionrent.NPC", true);
		test.type(npcAdmin, "/regionRent help 2");
		List<String> got = npcAdmin.getMessages();
		assertTrue(got.get(got.size() - 2).endsWith(test.plugin.getDescription("createNPC")));
		assertEquals("\u00a79-/RegionRent NPC removeNPC \u00a7b" + test.plugin.getDescription("removeNPC"), got.get(got.size() - 1));

		// For the admin, page 3 is a header followed by five entries, running from save down to
		// removeNPC.
		test.type(test.admin, "/regionRent help 3");
		got = test.admin.getMessages();
		assertTrue(got.get(got.size() - 6).contains("Info [page:3]"));
		assertTrue(got.get(got.size() - 5).endsWith(test.plugin.getDescription("save")));
		assertTrue(got.get(got.size() - 1).endsWith(test.plugin.getDescription("removeNPC")));
		// An unknown subcommand, and region or NPC typed with nothing after them, all answer
		// inexistent_command, both for an ordinary player and for the admin.
		assertEquals(test.message("inexistent_command"), test.type(bob, "/regionRent nonsense"));
		assertEquals(test.message("inexistent_command"), test.type(test.admin, "/regionRent region"));
		assertEquals(test.message("inexistent_command"), test.type(test.admin, "/regionRent NPC"));
	}
}
