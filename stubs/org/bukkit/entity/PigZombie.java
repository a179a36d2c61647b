// Stand-in for Bukkit's PigZombie: the spawned mob is also a CraftEntity.
package org.bukkit.entity;

public interface PigZombie extends LivingEntity {
}
