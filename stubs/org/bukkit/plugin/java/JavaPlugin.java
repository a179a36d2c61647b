// Stand-in for Bukkit's JavaPlugin: the server, the data folder and config.yml of a plug-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Server, name and data folder come from init, not a plug-in loader; getConfig reads the
 * config.yml resource as defaults and lays the data folder's file over it key by key, and
 * saveConfig writes that merge back.
 */
public class JavaPlugin implements Plugin {
	private Server server;
	private String name;
	private File dataFolder;
	private boolean enabled;
	private YamlConfiguration config;

	public final void init(Server server, String name, File dataFolder) {
		this.server = server;
		this.name = name;
		this.dataFolder = dataFolder;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		return Logger.getLogger(name);
	}

	/** The data folder's config.yml laid over the defaults of the plug-in's own config.yml. */
	public YamlConfiguration getConfig() {
		if (config == null) {
			config = new YamlConfiguration();
			try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
				if (defaults != null) config.load(defaults);
			} catch (IOException e) {
				getLogger().severe("Could not load the default config.yml: " + e);
			}
			YamlConfiguration file = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
			for (String key : file.getKeys(true)) {
				if (!(file.get(key) instanceof ConfigurationSection)) config.set(key, file.get(key));
			}
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			getLogger().severe("Could not save config.yml: " + e);
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
