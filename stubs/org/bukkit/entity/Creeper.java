// Stand-in for Bukkit's Creeper: the spawned mob is also a CraftEntity.
package org.bukkit.entity;

public interface Creeper extends LivingEntity {
}
