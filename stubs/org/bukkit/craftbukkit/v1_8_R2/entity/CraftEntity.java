// Stand-in for CraftBukkit's CraftEntity: an entity in a world, with its NMS handle.
package org.bukkit.craftbukkit.v1_8_R2.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Blaze;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Witch;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.EntityEquipment;

/**
 * Each entity is a location, a random UUID, an equipment object and stored flags; create gives
 * seven types their own subclass and turns every other type into a zombie. The gravity and
 * name-visible flags are only stored, so nothing falls, and getNearbyEntities compares positions
 * rather than Bukkit's bounding boxes grown by the given distances.
 */
public class CraftEntity implements LivingEntity {
	protected UUID id = UUID.randomUUID();
	protected Location location;
	private final net.minecraft.server.v1_8_R2.Entity handle = new net.minecraft.server.v1_8_R2.Entity();
	private final EntityEquipment equipment = new EntityEquipment();
	private boolean visible = true, customNameVisible, gravity = true;
	private String customName;

	public static CraftEntity create(Location location, EntityType type) {
		CraftEntity entity;
		switch (type) {
		case SKELETON: entity = new CraftSkeleton(); break;
		case PIG_ZOMBIE: entity = new CraftPigZombie(); break;
		case VILLAGER: entity = new CraftVillager(); break;
		case BLAZE: entity = new CraftBlaze(); break;
		case CREEPER: entity = new CraftCreeper(); break;
		case WITCH: entity = new CraftWitch(); break;
		case ARMOR_STAND: entity = new CraftArmorStand(); break;
		default: entity = new CraftZombie();
		}
		entity.location = location;
		return entity;
	}

	public net.minecraft.server.v1_8_R2.Entity getHandle() {
		return handle;
	}

	public UUID getUniqueId() {
		return id;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public void teleport(Location location) {
		this.location = location;
	}

	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> near = new ArrayList<Entity>();
		for (Entity other : getWorld().getEntities()) {
			Location at = other.getLocation();
			if (other != this && Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
					&& Math.abs(at.getZ() - location.getZ()) <= z) {
				near.add(other);
			}
		}
		return near;
	}

	public void remove() {
		getWorld().removeEntity(this);
	}

	public EntityEquipment getEquipment() {
		return equipment;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setCustomName(String name) {
		customName = name;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomNameVisible(boolean visible) {
		customNameVisible = visible;
	}

	public void setGravity(boolean gravity) {
		this.gravity = gravity;
	}

	static class CraftZombie extends CraftEntity implements Zombie {
	}

	static class CraftSkeleton extends CraftEntity implements Skeleton {
	}

	static class CraftPigZombie extends CraftEntity implements PigZombie {
	}

	static class CraftVillager extends CraftEntity implements Villager {
	}

	static class CraftBlaze extends CraftEntity implements Blaze {
	}

	static class CraftCreeper extends CraftEntity implements Creeper {
	}

	static class CraftWitch extends CraftEntity implements Witch {
	}

	static class CraftArmorStand extends CraftEntity implements ArmorStand {
	}
}
