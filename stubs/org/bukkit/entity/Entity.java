// Stand-in for Bukkit's Entity.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
	UUID getUniqueId();

	Location getLocation();

	World getWorld();

	/**
	 * Void here; Bukkit's returns a boolean.
	 */
	void teleport(Location location);

	List<Entity> getNearbyEntities(double x, double y, double z);

	void remove();
}
