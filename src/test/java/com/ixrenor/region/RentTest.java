/*
 * Covers what a renting player does: buying by command or from an offers inventory, the group
 * inventory, the rent menu, home, autorenew, leaving, the per-minute timer, restart and the /rent
 * alias. Setup makes region shop from 5 64 5 to 7 65 7, with its spawn at 7 65 7 and two offers:
 * 10 for 2 days and 30 for 5 hours. Steve starts with 100. Rent durations are in minutes, so 5
 * hours is 300 and unlimited is -1. Rents are looked up in plugin.rents by the player's UUID, and
 * money is read from the economy by name.
 */
package com.ixrenor.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RentTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private TestServer test;
	private Player steve;

	@Before
	public void start() throws Exception {
		test = new TestServer(folder.getRoot());
		test.region("shop", 5, 64, 5, 7, 65, 7, "10 days 2", "30 hours 5");
		steve = player("Steve", 100);
	}

	/**
	 * Money is deposited by name before the player joins.
	 */
	private Player player(String name, double money) {
		test.server.getEconomy().depositPlayer(name, money);
		return test.player(name);
	}

	private Rent rent(Player player) {
		return test.plugin.rents.get(player.getUniqueId());
	}

	private double balance(Player player) {
		return test.server.getEconomy().getBalance(player.getName());
	}

	private String at(Player player) {
		return player.getLocation().getBlockX() + " " + player.getLocation().getBlockY() + " " + player.getLocation().getBlockZ();
	}

	private String last(Player player) {
		return player.getMessages().get(player.getMessages().size() - 1);
	}

	/**
	 * Display name of a slot in Steve's open inventory only.
	 */
	private String name(int slot) {
		return steve.getOpenInventory().getItem(slot).getItemMeta().getDisplayName();
	}

	@Test
	public void buyByCommandRentsTheOfferGiven() {
		// Offer 1 is the second one, 30 for 5 hours, so the rent lasts 300 minutes and 100 - 30
		// leaves 70.
		assertEquals(test.message("buyed_region"), test.type(steve, "/regionRent buy shop 1"));
		assertEquals(300, rent(steve).duration);
		assertEquals(70, balance(steve), 0);
		assertTrue(test.plugin.ownedRegions.contains("shop"));
	}

	@Test
	public void buyRefusals() {
		Player poor = player("Poor", 5);
		String refused = test.message("not_available_region");
		// A failed buy takes no money.
		assertEquals(test.message("insufficient_money"), test.type(poor, "/regionRent buy shop 0"));
		assertEquals(5, balance(poor), 0);
		// No name, or an offer number past the last one (shop has offers 0 and 1), gives the usage
		// line.
		assertEquals(ChatColor.BLUE + "/regionRent buy <nome> [offer]", test.type(poor, "/regionRent buy"));
		assertEquals(ChatColor.BLUE + "/regionRent buy <nome> [offer]", test.type(poor, "/regionRent buy shop 2"));
		// An unknown region, a region with no offers and a region already rented all answer
		// not_available_region.
		assertEquals(refused, test.type(poor, "/regionRent buy nowhere"));
		test.region("bare", 10, 64, 10, 11, 64, 11);
		assertEquals(refused, test.type(poor, "/regionRent buy bare"));
		test.type(steve, "/regionRent buy shop 0");
		assertEquals(refused, test.type(poor, "/regionRent buy shop 0"));
		// A player who already rents cannot take a second region; Steve paid only the 10 of offer
		// 0.
		assertEquals(test.message("over_purchase"), test.type(steve, "/regionRent buy bare"));
		assertNull(rent(poor));
		assertEquals(90, balance(steve), 0);
	}

	@Test
	public void buyFromTheOffersInventory() {
		// Without an offer number, the offers inventory opens with one slot per offer in order, so
		// slot 1 shows the 5-hour offer with its cost in the lore.
		test.type(steve, "/regionRent buy shop");
		ItemStack pane = steve.getOpenInventory().getItem(1);
		assertTrue(steve.getOpenInventory().getTitle().endsWith("shop"));
		assertEquals(5, pane.getDurability());
		assertTrue(pane.getItemMeta().getDisplayName().endsWith("0d 5h 0m"));
		assertEquals(Arrays.asList("Cost: 30.0$", "Click to rent"), pane.getItemMeta().getLore());
		// The click is cancelled, so the pane stays in place, and it rents offer 1 just as the
		// command would.
		assertTrue(steve.click(1).isCancelled());
		assertEquals(300, rent(steve).duration);
		assertEquals(70, balance(steve), 0);
		// Reopened after the rent, the first pane's damage value is 14 instead of 5, so a taken
		// region shows a different pane.
		test.plugin.sendOfferRegion(steve, test.plugin.regions.get("shop"));
		assertEquals(14, steve.getOpenInventory().getItem(0).getDurability());

		Player eve = player("Eve", 100);
		// Ten offers need two rows of nine, 18 slots. Slot 9 is the tenth offer, 10 days, which is
		// 10 * 24 * 60 = 14400 minutes.
		test.region("big", 10, 64, 10, 11, 64, 11, "1 days 1", "1 days 2", "1 days 3", "1 days 4", "1 days 5", "1 days 6",
				"1 days 7", "1 days 8", "1 days 9", "1 days 10");
		test.type(eve, "/regionRent buy big");
		assertEquals(18, eve.getOpenInventory().getSize());
		eve.click(9);
		assertEquals(10 * 24 * 60, rent(eve).duration);
	}

	@Test
	public void buyFromAGroupsInventory() {
		// hall offers 20 for 1 hour and 40 for 3 hours, and both regions then join group market.
		test.region("hall", 10, 64, 10, 11, 64, 11, "20 hours 1", "40 hours 3");
		test.type(test.admin, "/regionRent region setGroup shop market");
		test.type(test.admin, "/regionRent region setGroup hall market");
		// The group inventory gives each region a row, with its name in the first slot and its
		// offers after it; shop fills row 0 and hall row 1. Slot 9 is hall's name and rents
		// nothing, while slot 11 is its second offer, 180 minutes for 40.
		test.plugin.sendOfferGroup(steve, "market");
		assertTrue(name(9).endsWith("hall"));
		assertTrue(steve.click(9).isCancelled());
		assertNull(rent(steve));
		assertTrue(steve.click(11).isCancelled());
		assertEquals("hall", rent(steve).regionName);
		assertEquals(180, rent(steve).duration);
		assertEquals(60, balance(steve), 0);

		// Six more regions join and shop is deleted, leaving seven. hall moves to row 0 and g4
		// lands in row 5 at slot 45, the last row of a 54-slot inventory, so g5 has no row.
		for (int i = 0; i < 6; i++) {
			test.region("g" + i, 20 + 3 * i, 64, 0, 21 + 3 * i, 64, 1, "5 hours 1");
			test.type(test.admin, "/regionRent region setGroup g" + i + " market");
		}
		test.type(test.admin, "/regionRent region delete shop");
		test.plugin.sendOfferGroup(steve, "market");
		assertEquals(54, steve.getOpenInventory().getSize());
		assertTrue(name(0).endsWith("hall"));
		assertTrue(name(45).endsWith("g4"));
	}

	@Test
	public void menuShowsTheRentAndItsClicksDoTheirJobs() {
		// The menu needs a rent. Slot 0 is the bed that teleports to the spawn and slot 1 shows
		// the time left. Slot 2 toggles autorenew, its label following the state. Slot 8 asks to
		// leave and closes the menu, leaving the player's own crafting view open.
		test.type(steve, "/regionRent buy shop 0");
		test.type(steve, "/regionRent");
		Inventory menu = steve.getOpenInventory();
		assertTrue(menu.getTitle().endsWith("Your region"));
		assertEquals(Material.BED, menu.getItem(0).getType());
		assertTrue(name(1).endsWith("2d 0h 0m"));
		assertTrue(steve.click(2).isCancelled());
		assertTrue(rent(steve).autoReload);
		assertTrue(name(2).endsWith("Turn auto-renew off"));
		steve.click(2);
		assertFalse(rent(steve).autoReload);
		assertTrue(name(2).endsWith("Turn auto-renew on"));
		steve.click(0);
		assertEquals("7 65 7", at(steve));
		steve.click(8);
		assertTrue(last(steve).contains(test.plugin.getMessage("confirm_leave")));
		assertEquals("container.crafting", steve.getOpenInventory().getTitle());
	}

	@Test
	public void homeTakesTheRenterToTheSpawn() {
		assertEquals(test.message("not_owner"), test.type(steve, "/regionRent home"));
		test.type(steve, "/regionRent buy shop 0");
		test.type(steve, "/regionRent home");
		assertEquals("7 65 7", at(steve));
	}

	@Test
	public void autorenewSetsAutoRenew() {
		test.type(steve, "/regionRent buy shop 0");
		// Without true or false, the usage line comes back; autoreload is accepted as another name
		// for autorenew.
		assertEquals(ChatColor.BLUE + "/regionRent autorenew <true/false>", test.type(steve, "/regionRent autorenew"));
		test.type(steve, "/regionRent autorenew true");
		assertTrue(rent(steve).autoReload);
		assertEquals(test.message("set_autorenew_false"), test.type(steve, "/regionRent autoreload false"));
		assertFalse(rent(steve).autoReload);
	}

	@Test
	public void leaveAsksThenFreesAndResetsTheRegion() {
		test.type(steve, "/regionRent buy shop 0");
		World world = test.server.getWorld("world");
		world.setType(6, 64, 6, Material.STONE);
		// leave true with no question asked first does nothing, and the rent stays. withdrawal
		// asks, offering clickable yes and no commands. Only then does leave true end the rent and
		// put back the saved air at 6 64 6.
		test.type(steve, "/regionRent leave true");
		assertTrue(test.plugin.rents.containsKey(steve.getUniqueId()));
		String ask = test.type(steve, "/regionRent withdrawal");
		assertTrue(ask.contains(test.plugin.getMessage("confirm_leave")));
		assertTrue(ask.contains("\"/regionRent leave true\"") && ask.contains("\"/regionRent leave false\""));
		assertEquals(test.message("succesfull_leave_region"), test.type(steve, "/regionRent leave true"));
		assertEquals(Material.AIR, world.getType(6, 64, 6));
		assertNull(rent(steve));
		assertFalse(test.plugin.ownedRegions.contains("shop"));
	}

	@Test
	public void minuteTimerEndsAndRenewsRents() {
		Player[] p = new Player[5];
		// Five regions at 10 for 2 minutes, except r3, which is unlimited. r1 and r4 get 20 so
		// they can pay once more, the others get 10, and only r0 turns autorenew off.
		for (int i = 0; i < 5; i++) {
			String name = "r" + i;
			test.region(name, 20 + 5 * i, 64, 0, 21 + 5 * i, 64, 1, i == 3 ? "10 unlimited" : "10 minutes 2");
			p[i] = player(name, i == 1 || i == 4 ? 20 : 10);
			test.type(p[i], "/regionRent buy " + name + " 0");
			test.type(p[i], "/regionRent autorenew " + (i != 0));
		}
		// r4 goes offline before the timer runs, yet it is still charged and renewed below.
		test.server.quit(p[4]);
		// This stone in r0 must be reset to air when r0's rent ends.
		test.server.getWorld("world").setType(20, 64, 0, Material.STONE);
		// After 1201 ticks, one minute has been counted and the duration goes from 2 to 1. The
		// next 1200 ticks bring it to 0: r0 expires and r1 pays 10 and starts again at 2. r2
		// cannot pay and loses its rent, while the unlimited r3 stays at -1.
		test.ticks(1201);
		assertEquals(1, rent(p[0]).duration);
		test.ticks(1200);
		assertEquals(test.message("expired_rent"), last(p[0]));
		assertEquals(Material.AIR, test.server.getWorld("world").getType(20, 64, 0));
		assertEquals(test.message("succesfull_rebuy"), last(p[1]));
		assertEquals(0, balance(p[1]), 0);
		assertEquals(2, rent(p[1]).duration);
		assertEquals(test.message("fail_rebuy"), last(p[2]));
		assertEquals(-1, rent(p[3]).duration);
		assertNull(rent(p[0]));
		assertNull(rent(p[2]));
		assertEquals(0, balance(p[4]), 0);
		assertEquals(2, rent(p[4]).duration);
		// ownedRegions keeps the regions still rented, in order.
		assertEquals(Arrays.asList("r1", "r3", "r4"), test.plugin.ownedRegions);
	}

	@Test
	public void restartKeepsRegionsAndRents() throws Exception {
		test.type(steve, "/regionRent buy shop 1");
		test.type(steve, "/regionRent autorenew true");
		// A region that is created but never saved, and an offer whose type is removed in memory,
		// are left behind. After the restart, shop keeps only its complete offer, and the rent,
		// home and menu still work.
		test.type(test.admin, "/regionRent region create half");
		test.plugin.regionsConfig.set("shop.offers.d-10,0-2.type", null);
		test.server.stop();
		// A new server on the same folder reads what the first one wrote when it stopped.
		test = new TestServer(folder.getRoot());
		steve = test.player("Steve");
		Rent rent = rent(steve);
		// The rent comes back with its region, minutes left, cost, original minutes and autorenew
		// flag.
		assertEquals("shop 300 30.0 300 true", rent.regionName + " " + rent.duration + " " + rent.cost + " " + rent.originalDuration + " " + rent.autoReload);
		assertTrue(test.plugin.ownedRegions.contains("shop"));
		assertEquals(1, test.plugin.regions.get("shop").offers.size());
		assertTrue(test.type(test.admin, "/regionRent region offers shop").endsWith("0d 5h 0m\u00a74 30.0$\"}]"));
		test.type(steve, "/regionRent home");
		assertEquals("7 65 7", at(steve));
		test.type(steve, "/regionRent");
		assertTrue(name(2).endsWith("Turn auto-renew off"));
	}

	@Test
	public void rentAliasRunsRegionRent() {
		test.type(steve, "/regionRent buy shop 0");
		int count = steve.getMessages().size();
		// /rent is run as /regionRent, so the menu opens and no message is sent.
		test.type(steve, "/rent");
		assertEquals(count, steve.getMessages().size());
		assertTrue(steve.getOpenInventory().getTitle().endsWith("Your region"));
	}
}
