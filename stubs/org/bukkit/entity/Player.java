// Stand-in for Bukkit's Player and CraftBukkit's player behind it.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R2.entity.CraftEntity;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player extends CraftEntity implements CommandSender, OfflinePlayer {
	private final Server server;
	private final String name;
	private boolean op;
	private final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
	private final List<String> messages = new ArrayList<String>();
	private Inventory openInventory;

	/** A player as in offline mode, standing in the server's world at 0 64 0 with his own view open. */
	public Player(Server server, String name) {
		this.server = server;
		this.name = name;
		id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		location = new Location(server.getWorld("world"), 0, 64, 0);
		closeInventory();
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		messages.add(message);
	}

	/** The messages received, in order. */
	public List<String> getMessages() {
		return messages;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void addPermission(String permission, boolean value) {
		permissions.put(permission, value);
	}

	public boolean hasPermission(String permission) {
		Boolean value = permissions.get(permission);
		return value != null ? value : server.permissionDefault(permission, op);
	}

	public void chat(String text) {
		server.chat(this, text);
	}

	public Inventory getOpenInventory() {
		return openInventory;
	}

	public void openInventory(Inventory inventory) {
		openInventory = inventory;
	}

	public void closeInventory() {
		openInventory = new Inventory(5, "container.crafting");
	}

	/** Clicks a slot of the open inventory, as the server fires it. */
	public InventoryClickEvent click(int slot) {
		// This only fires the event: nothing is picked up or moved, even when it is not cancelled,
		// unlike the server.
		ItemStack item = slot < openInventory.getSize() ? openInventory.getItem(slot) : null;
		InventoryClickEvent event = new InventoryClickEvent(this, slot, item);
		server.getPluginManager().callEvent(event);
		return event;
	}

	public EntityEquipment getInventory() {
		// This gives the equipment, not a PlayerInventory of slots as in Bukkit.
		return getEquipment();
	}

	public ItemStack getItemInHand() {
		return getEquipment().getItemInHand();
	}
}
