/*
 * Drives the admin subcommands of /regionRent region through chat as the op player. Each check
 * reads the reply, the in-memory regionsConfig and, where it matters, Regions.yml on disk. A
 * region is built in steps: create needs the admin's WorldEdit selection, spawn takes his current
 * block, then offers and editable materials are added. save makes the region live in
 * plugin.regions, but only once a spawn exists. Several checks read the file with no explicit
 * save, so those commands must write it at once.
 */
package com.ixrenor.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RegionAdminTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	TestServer test;

	@Before
	public void start() throws Exception {
		test = new TestServer(folder.getRoot());
	}

	/**
	 * Sends the line as the admin and returns the last message he received, which is the reply
	 * when the command answers at all.
	 */
	private String region(String line) {
		return test.type(test.admin, "/regionRent region " + line);
	}

	/**
	 * Reads the plugin's config in memory, where corner coordinates are kept as strings.
	 */
	private List<String> list(String path) {
		return test.plugin.regionsConfig.getStringList(path);
	}

	/**
	 * Loads the file from disk anew on each call, so a passing check shows the change was already
	 * written.
	 */
	private YamlConfiguration saved() {
		return YamlConfiguration.loadConfiguration(new File(folder.getRoot(), "plugins/RegionRent/Regions.yml"));
	}

	@Test
	public void createSetAreaAndSpawn() {
		// Without a selection, create answers invalid_selection. new with no name gives the
		// createRegion usage line, so new reaches the same command.
		assertEquals(test.message("invalid_selection"), region("create shop"));
		assertEquals("\u00a79/regionRent region createRegion <nome>", region("new"));
		// The corners are given high first, yet the stored pos1 holds the lower value on each axis
		// and pos2 the higher: 3 70 5 and 1 64 2 give 1 64 2 and 3 70 5. The name Shop is stored
		// in lower case.
		test.select(3, 70, 5, 1, 64, 2);
		assertEquals(test.message("succesfull_creation_region"), region("create Shop"));
		assertEquals(Arrays.asList("1", "64", "2"), list("shop.location.pos1"));
		assertEquals(Arrays.asList("3", "70", "5"), list("shop.location.pos2"));
		assertEquals("world", test.plugin.regionsConfig.getString("shop.location.world"));
		assertEquals(Arrays.asList("AIR"), list("shop.editable_materials"));
		// spawn stores the admin's block position after the teleport, 7 65 8.
		test.type(test.admin, "/tp 7 65 8");
		assertEquals(test.message("succesfull_setted_spawn"), region("spawn shop"));
		assertEquals(Arrays.asList("7", "65", "8"), list("shop.location.spawn"));
		// Saving first makes the region live, so area must update both the config and the region
		// object in plugin.regions, whose pos1 holds integers.
		region("save shop");
		test.select(10, 60, 10, 12, 61, 11);
		assertEquals(test.message("succesfull_set_area"), region("area shop"));
		assertEquals(Arrays.asList("12", "61", "11"), list("shop.location.pos2"));
		assertEquals(Arrays.asList(10, 60, 10), test.plugin.regions.get("shop").pos1);
	}

	@Test
	public void addListAndDeleteOffers() {
		test.select(0, 64, 0, 1, 64, 1);
		region("create shop");
		// deleteOffer on a region with no offers answers with the list header alone, the same as
		// offers does.
		assertEquals("Offers for shop", region("deleteOffer shop 1"));
		assertEquals("Offers for shop", region("offers shop"));
		assertEquals(test.message("succesfull_addeded_offer"), region("addOffer shop 10 days 2"));
		assertEquals(test.message("succesfull_addeded_offer"), region("addOffer shop 5 unlimited"));
		// hours without a duration and the type weeks are both refused with the addOffer usage
		// line, and nothing is stored, as the count of two below shows.
		assertTrue(region("addOffer shop 3 hours").startsWith("\u00a79/regionRent region addOffer <nome>"));
		assertTrue(region("addOffer shop 3 weeks 2").startsWith("\u00a79/regionRent region addOffer <nome>"));
		YamlConfiguration yml = saved();
		// Each offer key joins the type's first letter, the cost written with a comma and the
		// duration, so 10 days 2 gives d-10,0-2. Unlimited offers store duration -1, which gives
		// u-5,0--1.
		assertEquals("days", yml.getString("shop.offers.d-10,0-2.type"));
		assertEquals(10, yml.getInt("shop.offers.d-10,0-2.cost"));
		assertEquals(2, yml.getInt("shop.offers.d-10,0-2.duration"));
		assertEquals(-1, yml.getInt("shop.offers.u-5,0--1.duration"));
		assertEquals(2, yml.getConfigurationSection("shop.offers").getKeys(false).size());

		// The list is a header plus one line per offer. Offers are numbered from 1 in the
		// clickable deleteOffer command, with the time as days, hours and minutes and the cost
		// with one decimal.
		String last = region("offers shop");
		List<String> got = test.admin.getMessages();
		assertEquals("Offers for shop", got.get(got.size() - 3));
		String first = got.get(got.size() - 2);
		assertTrue(first.contains("\"/regionRent region deleteOffer shop 1\""));
		assertTrue(first.contains("2d 0h 0m\u00a74 10.0$"));
		assertTrue(last.contains("deleteOffer shop 2\""));
		assertTrue(last.contains("Unlimited\u00a74 5.0$"));
		// deleteOffer without a number sends no message at all.
		int count = test.admin.getMessages().size();
		region("deleteOffer shop");
		assertEquals(count, test.admin.getMessages().size());

		// Once offer 1 is gone, the remaining offer is listed again as number 1.
		last = region("deleteOffer shop 1");
		assertEquals("[u-5,0--1]", test.plugin.regionsConfig.getConfigurationSection("shop.offers").getKeys(false).toString());
		assertTrue(last.contains("deleteOffer shop 1\""));
		assertTrue(last.contains("Unlimited"));
		// A decimal cost and one hour show as 0d 1h 0m and 2.5$.
		region("addOffer shop 2.5 hours 1");
		assertTrue(region("offers shop").contains("0d 1h 0m\u00a74 2.5$"));
	}

	@Test
	public void setEditableAnswersItsFourCases() {
		test.select(0, 64, 0, 1, 64, 1);
		region("create shop");
		// Without the true or false argument, the usage line comes back.
		assertEquals("\u00a79/regionRent region setEditable <nome> <BlockType> <true/false>", region("setEditable shop STONE"));
		assertEquals(test.message("set_editable_true"), region("setEditable shop STONE true"));
		assertEquals(Arrays.asList("AIR", "STONE"), list("shop.editable_materials"));
		// The name 1 finds STONE already editable and then removes it, so here it names the same
		// material.
		assertEquals(test.message("alredy_editable_true"), region("setEditable shop 1 true"));
		assertEquals(test.message("set_editable_false"), region("setEditable shop 1 false"));
		assertEquals(Arrays.asList("AIR"), list("shop.editable_materials"));
		assertEquals(test.message("alredy_editable_false"), region("setEditable shop STONE false"));
		assertEquals(test.message("alredy_editable_true"), region("setEditable shop nosuchblock true"));
	}

	@Test
	public void saveWritesEditableBlocksAndGoesLive() {
		test.server.getWorld("world").setType(0, 64, 0, Material.STONE);
		test.server.getWorld("world").setType(1, 64, 0, Material.DIRT);
		test.select(0, 64, 0, 2, 64, 0);
		region("create shop");
		region("setEditable shop STONE true");
		// A save without a spawn is refused, and the region is not put in plugin.regions.
		assertEquals(test.message("invalid_regionSpawn"), region("save shop"));
		assertFalse(test.plugin.regions.containsKey("shop"));
		region("spawn shop");
		assertEquals(test.message("succesfull_save_region"), region("save shop"));
		assertTrue(test.plugin.regions.containsKey("shop"));
		YamlConfiguration yml = saved();
		// Only blocks whose material is editable are written, keyed x|y|z: the stone and the air
		// at 2 64 0, but not the dirt at 1 64 0. Each entry also stores its coordinates.
		assertEquals("[0|64|0, 2|64|0]", yml.getConfigurationSection("shop.blocks").getKeys(false).toString());
		assertEquals("STONE", yml.getString("shop.blocks.0|64|0.type"));
		assertEquals("AIR", yml.getString("shop.blocks.2|64|0.type"));
		assertEquals(2, yml.getInt("shop.blocks.2|64|0.x"));

		// Once the region is rented, saving it again is refused with owned_region.
		region("addOffer shop 10 unlimited");
		test.type(test.admin, "/eco give Admin 50");
		assertEquals(test.message("buyed_region"), test.type(test.admin, "/regionRent buy shop 0"));
		assertEquals(test.message("owned_region"), region("save shop"));
	}

	@Test
	public void setAndRemoveGroup() {
		test.select(0, 64, 0, 1, 64, 1);
		region("create a");
		region("create b");
		// A group may not take a region's name, compared without case, since B clashes with region
		// b; nothing is stored.
		assertEquals(test.message("same_name_group"), region("group a B"));
		assertNull(test.plugin.regionsConfig.getString("a.group"));
		// Group names are stored in lower case, and plugin.groups maps each group to its regions.
		assertEquals(test.message("succesfull_setted_group"), region("setGroup a G"));
		assertEquals("g", test.plugin.regionsConfig.getString("a.group"));
		assertEquals(Arrays.asList("a"), test.plugin.groups.get("g"));
		assertEquals(test.message("succesfull_remove_group"), region("removeGroup a"));
		assertNull(test.plugin.regionsConfig.getString("a.group"));
		assertFalse(test.plugin.groups.get("g").contains("a"));
	}

	@Test
	public void deleteAndUnknownNames() {
		// A rented region cannot be deleted. The renter first asks to leave and then confirms,
		// after which delete removes the region from plugin.regions and from the config.
		test.region("shop", 0, 64, 0, 1, 64, 1, "10 unlimited");
		test.type(test.admin, "/eco give Admin 10");
		test.type(test.admin, "/regionRent buy shop 0");
		assertEquals(test.message("owned_region"), region("delete shop"));
		test.type(test.admin, "/regionRent leave");
		test.type(test.admin, "/regionRent leave true");
		assertEquals(test.message("succesfull_delete_region"), region("delete shop"));
		assertFalse(test.plugin.regions.containsKey("shop"));
		assertNull(test.plugin.regionsConfig.getString("shop"));
		// Every subcommand on a missing region answers inexistent_region; the extra words satisfy
		// the commands that need more arguments.
		for (String line : new String[] {"area", "spawn", "save", "setEditable", "deleteRegion", "addOffer", "offers",
				"deleteOffer", "removeGroup", "group"}) {
			assertEquals(line, test.message("inexistent_region"), region(line + " shop STONE true"));
		}
		// Stopping the server writes the file, which must no longer hold shop.
		test.server.stop();
		assertNull(saved().getString("shop"));
	}

	@Test
	public void withoutEditPermissionEachIsRefused() {
		Player bob = test.player("Bob");
		// Permission is checked before the arguments, so every subcommand answers
		// insufficient_permission. With regionrent.region.edit, create gets as far as the
		// selection check.
		for (String line : new String[] {"create", "area", "spawn", "save", "setEditable", "delete", "addOffer",
				"offers", "deleteOffer", "removeGroup", "group"}) {
			assertEquals(line, test.message("insufficient_permission"), test.type(bob, "/regionRent region " + line + " x y z"));
		}
		bob.addPermission("regionrent.region.edit", true);
		assertEquals(test.message("invalid_selection"), test.type(bob, "/regionRent region create x"));
	}
}
