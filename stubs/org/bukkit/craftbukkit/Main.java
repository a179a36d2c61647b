// Stand-in for the server's start: RegionRent loaded in target/server, with Steve (op) typing the lines of standard input.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class Main {
	private static final String END = new String("end of input");

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		Server server = new Server(new File("target/server"), true);
		Player steve = server.addPlayer(new Player(server, "Steve") {
			@Override
			public void sendMessage(String message) {
				super.sendMessage(message);
				System.out.println(message);
			}

			@Override
			public void teleport(Location location) {
				super.teleport(location);
				System.out.println("[teleport] " + location.getX() + " " + location.getY() + " " + location.getZ());
			}

			@Override
			public void openInventory(Inventory inventory) {
				super.openInventory(inventory);
				System.out.println("[inventory] " + inventory.getTitle());
				for (int slot = 0; slot < inventory.getSize(); slot++) {
					if (inventory.getItem(slot) != null) {
						System.out.println("  " + slot + ": " + inventory.getItem(slot).getItemMeta().getDisplayName());
					}
				}
			}
		});
		steve.setOp(true);
		server.loadPlugin();
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						lines.add(line);
					}
				} catch (IOException e) {
				}
				lines.add(END);
			}
		});
		reader.setDaemon(true);
		reader.start();
		long nextTick = System.currentTimeMillis() + 50;
		for (String line = ""; line != END; line = lines.poll(Math.max(1, nextTick - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) {
			// Unlike the server console, which runs each line as a console command, each line here
			// is typed by Steve, and "click N" clicks slot N of his open inventory.
			if (line != null && line.startsWith("click ")) {
				steve.click(Integer.parseInt(line.substring(6).trim()));
			} else if (line != null && !line.isEmpty()) {
				System.out.println("> " + line);
				steve.chat(line);
			}
			for (; System.currentTimeMillis() >= nextTick; nextTick += 50) {
				server.tick();
			}
		}
		server.stop();
	}
}
