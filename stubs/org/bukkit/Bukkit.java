// Stand-in for Bukkit's static access to the running server.
package org.bukkit;

import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	public static void setServer(Server running) {
		server = running;
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}

	/** A chest's inventory: one to six rows of nine slots. */
	public static Inventory createInventory(Object owner, int size, String title) {
		if (size % 9 != 0 || size > 54) throw new IllegalArgumentException("A chest has one to six rows of nine slots, not " + size);
		return new Inventory(size, title);
	}
}
