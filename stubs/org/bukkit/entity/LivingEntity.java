// Stand-in for Bukkit's LivingEntity.
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;

public interface LivingEntity extends Entity {
	EntityEquipment getEquipment();
}
