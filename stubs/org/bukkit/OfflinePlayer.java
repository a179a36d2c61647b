// Stand-in for Bukkit's OfflinePlayer: a player known by UUID, online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
	String getName();

	UUID getUniqueId();
}
