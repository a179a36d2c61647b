// Stand-in for the WorldGuard plug-in: hands on the WorldEdit plug-in.
package com.sk89q.worldguard.bukkit;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.minecraft.util.commands.CommandException;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;

public class WorldGuardPlugin extends JavaPlugin {

	public WorldEditPlugin getWorldEdit() throws CommandException {
		Plugin worldEdit = getServer().getPluginManager().getPlugin("WorldEdit");
		if (!(worldEdit instanceof WorldEditPlugin)) throw new CommandException("WorldEdit does not appear to be installed.");
		return (WorldEditPlugin) worldEdit;
	}
}
