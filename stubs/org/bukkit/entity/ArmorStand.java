// Stand-in for Bukkit's ArmorStand.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
	void setVisible(boolean visible);

	boolean isVisible();

	void setCustomName(String name);

	String getCustomName();

	void setCustomNameVisible(boolean visible);

	void setGravity(boolean gravity);
}
