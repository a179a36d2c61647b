// Stand-in for Bukkit's Material: the blocks and items RegionRent, the start and the tests use.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), DIRT(3), SIGN_POST(63), WALL_SIGN(68), STAINED_CLAY(159), STAINED_GLASS_PANE(160), BARRIER(166),
	WATCH(347), BED(355);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) return material;
		}
		return null;
	}

	public static Material getMaterial(String name) {
		try {
			// This stub ignores case; Bukkit's getMaterial matches exact names only.
			return valueOf(name.toUpperCase());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
