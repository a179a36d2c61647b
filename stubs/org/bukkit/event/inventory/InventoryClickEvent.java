// Stand-in for Bukkit's InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.event.Event;

public class InventoryClickEvent extends Event {
	private final Player whoClicked;
	private final int slot;
	private final ItemStack currentItem;

	public InventoryClickEvent(Player whoClicked, int slot, ItemStack currentItem) {
		this.whoClicked = whoClicked;
		this.slot = slot;
		this.currentItem = currentItem;
	}

	/**
	 * Returns Player here; Bukkit's getWhoClicked returns HumanEntity.
	 */
	public Player getWhoClicked() {
		return whoClicked;
	}

	public int getSlot() {
		return slot;
	}

	public ItemStack getCurrentItem() {
		return currentItem;
	}
}
