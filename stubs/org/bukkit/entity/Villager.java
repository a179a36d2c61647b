// Stand-in for Bukkit's Villager: the spawned mob is also a CraftEntity.
package org.bukkit.entity;

public interface Villager extends LivingEntity {
}
