// Stand-in for Bukkit's CommandSender.
package org.bukkit.command;

public interface CommandSender {
	String getName();

	void sendMessage(String message);
}
