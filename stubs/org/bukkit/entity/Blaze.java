// Stand-in for Bukkit's Blaze: the spawned mob is also a CraftEntity.
package org.bukkit.entity;

public interface Blaze extends LivingEntity {
}
