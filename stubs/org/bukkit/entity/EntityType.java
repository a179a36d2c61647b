// Stand-in for Bukkit's EntityType.
package org.bukkit.entity;

public enum EntityType {
	ZOMBIE, SKELETON, PIG_ZOMBIE, VILLAGER, BLAZE, CREEPER, WITCH, ARMOR_STAND, PLAYER
}
