// Stand-in for Bukkit's ItemStack.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private final Material type;
	private final short damage;
	private ItemMeta meta;

	/**
	 * Ignores amount, unlike Bukkit, which keeps it as the stack size.
	 */
	public ItemStack(Material type, int amount, short damage) {
		this.type = type;
		this.damage = damage;
	}

	public ItemStack(Material type, int amount) {
		this(type, amount, (short) 0);
	}

	public Material getType() {
		return type;
	}

	public short getDurability() {
		return damage;
	}

	public boolean hasItemMeta() {
		return meta != null;
	}

	public ItemMeta getItemMeta() {
		return meta == null ? new ItemMeta() : meta.clone();
	}

	public void setItemMeta(ItemMeta meta) {
		this.meta = meta.clone();
	}
}
