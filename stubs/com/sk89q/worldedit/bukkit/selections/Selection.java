// Stand-in for WorldEdit's Selection: the cuboid between two corners.
package com.sk89q.worldedit.bukkit.selections;

import org.bukkit.Location;

public class Selection {
	private final Location first, second;

	public Selection(Location first, Location second) {
		this.first = first;
		this.second = second;
	}

	public Location getMinimumPoint() {
		return new Location(first.getWorld(), Math.min(first.getX(), second.getX()), Math.min(first.getY(), second.getY()),
				Math.min(first.getZ(), second.getZ()));
	}

	public Location getMaximumPoint() {
		return new Location(first.getWorld(), Math.max(first.getX(), second.getX()), Math.max(first.getY(), second.getY()),
				Math.max(first.getZ(), second.getZ()));
	}
}
