// Stand-in for the WorldEdit plug-in: each player's selection, set by //pos1 and //pos2.
package com.sk89q.worldedit.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldedit.bukkit.selections.Selection;

public class WorldEditPlugin extends JavaPlugin {
	private final Map<UUID, Location[]> corners = new HashMap<UUID, Location[]>();

	/** The player's cuboid selection, or null until both corners are set in one world. */
	public Selection getSelection(Player player) {
		Location[] corner = corners.get(player.getUniqueId());
		if (corner == null || corner[0] == null || corner[1] == null || corner[0].getWorld() != corner[1].getWorld()) return null;
		return new Selection(corner[0], corner[1]);
	}

	/**
	 * Unlike WorldEdit, this stub treats every label other than /pos1 as //pos2 and casts the
	 * sender to Player without a check.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		Player player = (Player) sender;
		if (!corners.containsKey(player.getUniqueId())) corners.put(player.getUniqueId(), new Location[2]);
		Location at = player.getLocation();
		Location block = new Location(at.getWorld(), at.getBlockX(), at.getBlockY(), at.getBlockZ());
		corners.get(player.getUniqueId())[label.equals("/pos1") ? 0 : 1] = block;
		player.sendMessage((label.equals("/pos1") ? "First" : "Second") + " position set to (" + block.getBlockX() + ", "
				+ block.getBlockY() + ", " + block.getBlockZ() + ").");
		return true;
	}
}
