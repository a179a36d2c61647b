// Stand-in for Bukkit's EntityEquipment: armour and the item in hand.
package org.bukkit.inventory;

public class EntityEquipment {
	private ItemStack[] armor = new ItemStack[4];
	private ItemStack itemInHand;

	public ItemStack[] getArmorContents() {
		return armor.clone();
	}

	public void setArmorContents(ItemStack[] armor) {
		this.armor = armor.clone();
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack item) {
		itemInHand = item;
	}
}
