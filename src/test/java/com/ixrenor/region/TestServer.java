package com.ixrenor.region;

import java.io.File;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;

/** Starts the stand-in server in a folder and loads RegionRent through plugin.yml, as the start does. */
class TestServer {
	final Server server;
	final RegionRent plugin;
	final Player admin;

	TestServer(File folder, boolean vault) throws Exception {
		server = new Server(folder, vault);
		// The admin joins and is made op before the plugin loads.
		admin = player("Admin");
		admin.setOp(true);
		plugin = (RegionRent) server.loadPlugin();
	}

	TestServer(File folder) throws Exception {
		this(folder, true);
	}

	Player player(String name) {
		return server.addPlayer(new Player(server, name));
	}

	/** Types the line as the player and returns the last message he has received. */
	String type(Player player, String line) {
		player.chat(line);
		List<String> messages = player.getMessages();
		// Null when the player has received nothing.
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** The text a message key of config.yml is sent as. */
	String message(String key) {
		// Each message is sent as the prefix, a reset code and a space, then the text.
		return plugin.getString("Prefix") + "\u00a7r " + plugin.getMessage(key);
	}

	/** The admin selects the cuboid between two corners, as //pos1 and //pos2 do. */
	void select(int x1, int y1, int z1, int x2, int y2, int z2) {
		type(admin, "/tp " + x1 + " " + y1 + " " + z1);
		type(admin, "//pos1");
		type(admin, "/tp " + x2 + " " + y2 + " " + z2);
		type(admin, "//pos2");
	}

	/** A live region with its spawn at the second corner and the offers given (as "cost type [duration]"). */
	void region(String name, int x1, int y1, int z1, int x2, int y2, int z2, String... offers) {
		// After select the admin stands on the second corner, so setSpawn puts the spawn there.
		select(x1, y1, z1, x2, y2, z2);
		type(admin, "/regionRent region create " + name);
		type(admin, "/regionRent region setSpawn " + name);
		for (String offer : offers) {
			type(admin, "/regionRent region addOffer " + name + " " + offer);
		}
		// The region is not live until saved.
		type(admin, "/regionRent region save " + name);
	}

	void ticks(int count) {
		for (int i = 0; i < count; i++) {
			server.tick();
		}
	}
}
