// Stand-in for a Bukkit world: blocks, sign lines and entities kept in memory.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.craftbukkit.v1_8_R2.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/**
 * Keeps block types and sign states in maps keyed "x|y|z", plus a list of entities; unset blocks
 * read as AIR, and getSign makes a sign only on sign blocks.
 */
public class World {
	private final String name;
	final Map<String, Material> blocks = new HashMap<String, Material>();
	final Map<String, Sign> signs = new HashMap<String, Sign>();
	final List<Entity> entities = new ArrayList<Entity>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Block getBlockAt(Location location) {
		return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
	}

	public Material getType(int x, int y, int z) {
		Material type = blocks.get(x + "|" + y + "|" + z);
		return type == null ? Material.AIR : type;
	}

	public void setType(int x, int y, int z, Material type) {
		blocks.put(x + "|" + y + "|" + z, type);
	}

	public Sign getSign(int x, int y, int z) {
		if (getType(x, y, z) != Material.SIGN_POST && getType(x, y, z) != Material.WALL_SIGN) return null;
		Sign sign = signs.get(x + "|" + y + "|" + z);
		if (sign == null) signs.put(x + "|" + y + "|" + z, sign = new Sign());
		return sign;
	}

	public Entity spawnEntity(Location location, EntityType type) {
		Entity entity = CraftEntity.create(location, type);
		entities.add(entity);
		return entity;
	}

	public void removeEntity(Entity entity) {
		entities.remove(entity);
	}

	public List<Entity> getEntities() {
		return new ArrayList<Entity>(entities);
	}
}
