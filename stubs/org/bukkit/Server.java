// Stand-in for the Minecraft server (CraftBukkit 1.8 R2) with Vault, an economy, WorldEdit and WorldGuard beside the plug-in.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

public class Server {
	private final File folder;
	private final World world = new World("world");
	private final List<Player> players = new ArrayList<Player>();
	private final List<Player> left = new ArrayList<Player>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final Map<String, String> permissionDefaults = new HashMap<String, String>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Economy economy = new Economy();
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			getLogger().info(message);
		}
	};

	/** A server in that folder, with WorldEdit and WorldGuard, and with Vault and its economy when vault is true. */
	public Server(File folder, boolean vault) {
		this.folder = folder;
		Bukkit.setServer(this);
		if (vault) {
			hostPlugin(new JavaPlugin(), "Vault");
			servicesManager.register(Economy.class, economy);
		}
		commands.put("/pos1", hostPlugin(new WorldEditPlugin(), "WorldEdit"));
		commands.put("/pos2", commands.get("/pos1"));
		hostPlugin(new WorldGuardPlugin(), "WorldGuard");
	}

	private JavaPlugin hostPlugin(JavaPlugin plugin, String name) {
		plugin.init(this, name, new File(folder, "plugins/" + name));
		pluginManager.enablePlugin(plugin);
		return plugin;
	}

	/** Loads the plug-in that plugin.yml on the classpath names, registers its commands and permissions, and enables it. */
	@SuppressWarnings("unchecked")
	public JavaPlugin loadPlugin() throws Exception {
		Map<String, Object> description;
		try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File(folder, "plugins/" + name));
		// Only command names are registered; aliases listed in plugin.yml are not, unlike Bukkit,
		// which registers them too.
		for (String command : ((Map<String, Object>) description.get("commands")).keySet()) {
			commands.put(command.toLowerCase(), plugin);
		}
		Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.get("permissions");
		for (String permission : permissions.keySet()) {
			// Only each permission's default is kept; its children are not, so a default parent
			// grants no children here, unlike Bukkit.
			permissionDefaults.put(permission, String.valueOf(permissions.get(permission).get("default")));
		}
		pluginManager.enablePlugin(plugin);
		return plugin;
	}

	public void stop() {
		for (Plugin plugin : pluginManager.getPlugins()) {
			pluginManager.disablePlugin(plugin);
		}
	}

	public Player addPlayer(Player player) {
		players.add(player);
		world.entities.add(player);
		return player;
	}

	/** The player leaves the server: offline from then on. */
	public void quit(Player player) {
		players.remove(player);
		world.entities.remove(player);
		left.add(player);
	}

	/** Whether a player without a permission of his own has it: the plug-ins' default for it, else op. */
	public boolean permissionDefault(String permission, boolean op) {
		String value = permissionDefaults.get(permission);
		if (value == null || value.equals("op")) return op;
		if (value.equals("not op")) return !op;
		return value.equals("true");
	}

	/** What a player types: a command after a / (its PlayerCommandPreprocessEvent first), else a chat line. */
	public void chat(Player player, String text) {
		if (text.startsWith("/")) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) dispatchCommand(player, text.substring(1));
		} else {
			// Plain chat goes straight to every online player with no chat event fired, unlike
			// Bukkit, which fires one that plug-ins can cancel or change.
			for (Player other : players) {
				other.sendMessage("<" + player.getName() + "> " + text);
			}
		}
	}

	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.split(" ");
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		try {
			JavaPlugin plugin = commands.get(words[0].toLowerCase());
			if (plugin != null) return plugin.onCommand(sender, new Command(), words[0], args);
			if (words[0].equals("tellraw") && getPlayer(args[0]) != null) {
				// tellraw here sends the rest of the line as plain text; the game's own tellraw
				// parses it as JSON.
				getPlayer(args[0]).sendMessage(line.substring(line.indexOf(args[0]) + args[0].length() + 1));
			} else if (words[0].equals("tp") && sender instanceof Player) {
				((Player) sender).teleport(new Location(world, Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2])));
				sender.sendMessage("Teleported " + sender.getName() + " to " + args[0] + ", " + args[1] + ", " + args[2]);
			} else if (words[0].equals("eco") && args[0].equals("give")) {
				economy.depositPlayer(args[1], Double.parseDouble(args[2]));
				sender.sendMessage(args[2] + " given to " + args[1] + ": balance " + economy.getBalance(args[1]));
			} else {
				sender.sendMessage("Unknown command. Type \"/help\" for help.");
				return false;
			}
			return true;
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + line + "'", e);
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			return false;
		}
	}

	public void tick() {
		scheduler.tick();
	}

	public Logger getLogger() {
		return Logger.getLogger("Minecraft");
	}

	public World getWorld(String name) {
		// This stub has only the one world named world, so any other name gives null.
		return world.getName().equals(name) ? world : null;
	}

	public Collection<Player> getOnlinePlayers() {
		// A copy taken now; Bukkit gives a read-only view of the live list.
		return new ArrayList<Player>(players);
	}

	public Player getPlayer(UUID id) {
		for (Player player : players) {
			if (player.getUniqueId().equals(id)) return player;
		}
		return null;
	}

	/** The player with that UUID, online or gone; one never seen has no name. */
	public OfflinePlayer getOfflinePlayer(final UUID id) {
		if (getPlayer(id) != null) return getPlayer(id);
		for (Player player : left) {
			if (player.getUniqueId().equals(id)) return player;
		}
		return new OfflinePlayer() {
			public String getName() {
				return null;
			}

			public UUID getUniqueId() {
				return id;
			}
		};
	}

	/**
	 * Only a whole name matches, ignoring case; Bukkit's getPlayer(String) also takes a name
	 * prefix and picks the closest online player.
	 */
	public Player getPlayer(String name) {
		for (Player player : players) {
			if (player.getName().equalsIgnoreCase(name)) return player;
		}
		return null;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Economy getEconomy() {
		return economy;
	}
}
