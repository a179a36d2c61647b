// Stand-in for Bukkit's Zombie: the spawned mob is also a CraftEntity.
package org.bukkit.entity;

public interface Zombie extends LivingEntity {
}
