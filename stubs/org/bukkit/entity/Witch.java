// Stand-in for Bukkit's Witch: the spawned mob is also a CraftEntity.
package org.bukkit.entity;

public interface Witch extends LivingEntity {
}
