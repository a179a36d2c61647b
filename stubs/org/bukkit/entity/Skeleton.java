// Stand-in for Bukkit's Skeleton: the spawned mob is also a CraftEntity.
package org.bukkit.entity;

public interface Skeleton extends LivingEntity {
}
