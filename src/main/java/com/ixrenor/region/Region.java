/*
 * Builds a rentable region from a configuration section: the world name, a spawn point, two corner
 * coordinates, a list of offers and a section of stored blocks. The corners are sorted so pos1
 * holds the minimum and pos2 the maximum on each axis. That order is what inside relies on when it
 * tests a location against the box and its world. Offers become Rent objects for a player, and
 * resetRegionBlocks writes the stored block types back into the world.
 */
package com.ixrenor.region;

import java.util.List;
import java.util.Vector;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class Region {
	public class Offer {
		Rent.rentType type;
		int duration;
		double cost;
		String regionName;
		public Offer(String region, Rent.rentType type, int duration, double cost) {
			this.type = type;
			this.regionName = region;
			this.duration = duration;
			this.cost = cost;
		}
		public Offer(String region, String type, int duration, double cost) {
			this.cost = cost;
			this.regionName = region;
				// The type is matched ignoring case; any other text throws, and the constructor's
				// offer loop catches that and logs the offer as skipped.
				if (type.equalsIgnoreCase("unlimited")) this.type = Rent.rentType.UNLIMITED;
				else if (type.equalsIgnoreCase("DAYS")) this.type = Rent.rentType.DAYS;
				else if (type.equalsIgnoreCase("HOURS")) this.type = Rent.rentType.HOURS;
				else if (type.equalsIgnoreCase("MINUTES")) this.type = Rent.rentType.MINUTES;
				else throw new IllegalArgumentException("unknown offer type " + type);
			this.duration = duration;
		}
		/**
		 * Duration and cost stay 0 and regionName stays null here.
		 */
		public Offer() {
			type = Rent.rentType.UNLIMITED;
		}
		public Rent getRent(Player pl) {
			// The owner is stored as the player's UUID string; Rent turns duration into minutes
			// according to type.
			return new Rent (pl.getUniqueId().toString(),regionName,type,duration,cost);
		}
	}
	public String name;
	public String owner_id;
	public Vector<Offer> offers = new Vector<Offer>();
	public Vector<Integer> pos1 = new Vector<Integer>();
	public Vector<Integer> pos2 = new Vector<Integer>();
	public Location spawn;
	public String worldName;
	public String group;
	ConfigurationSection blocks;
	
	@SuppressWarnings("deprecation")
	public Region(Server server,ConfigurationSection sec) {
		List<String> pos1,pos2,spawnPos;
		pos1 = sec.getStringList("location.pos1"); pos2 = sec.getStringList("location.pos2"); spawnPos = sec.getStringList("location.spawn");
		worldName = sec.getString("location.world"); group = sec.getString("group");
		spawn = new Location(server.getWorld(worldName),Integer.parseInt(spawnPos.get(0)),Integer.parseInt(spawnPos.get(1)),Integer.parseInt(spawnPos.get(2)));
		server.getLogger().info("Region " + sec.getName() + " in setup");
		// setUp takes x1, x2, y1, y2, z1, z2, so the two lists are interleaved per axis; each list
		// needs three numeric strings or parsing or indexing throws and construction fails.
		setUp(name = sec.getName(),
				Integer.parseInt(pos1.get(0)),Integer.parseInt(pos2.get(0)),Integer.parseInt(pos1.get(1)),Integer.parseInt(pos2.get(1)),Integer.parseInt(pos1.get(2)),Integer.parseInt(pos2.get(2)));
		try{
			// A missing offers section yields null here, and the outer catch swallows the
			// exception, leaving offers empty.
			for (String offer_name : sec.getConfigurationSection("offers").getKeys(false)) {
				try{
					offers.addElement(new Offer(name,sec.getString("offers."+offer_name+".type"),sec.getInt("offers."+offer_name+".duration"),sec.getDouble("offers."+offer_name+".cost")));
				}catch (Exception e) {
					server.getLogger().warning("Region " + name + ": offer " + offer_name + " skipped, its type is not unlimited, days, hours or minutes");
				}
			}
		}catch (Exception e) {
			
		}
		try{blocks=sec.getConfigurationSection("blocks");}catch(Exception e){}
	}
	public boolean resetRegionBlocks(Server server) {
		try{
		World world = server.getWorld(worldName);
		Block b;
		// Each key needs x, y, z and type entries; any exception (null blocks, unknown world or
		// material) stops the loop and returns false with earlier blocks already changed.
		for (String block : blocks.getKeys(false)) {
			b=world.getBlockAt(blocks.getInt(block+".x"), blocks.getInt(block+".y"), blocks.getInt(block+".z"));
			b.setType(Material.getMaterial(blocks.getString(block+".type")));
		}
		return true;
		}catch (Exception e) {
			return false;
		}
	}
	public void setBlock(ConfigurationSection blocks) {
		this.blocks=blocks;
	}
	public void setUp(String name,int x1,int x2,int y1,int y2,int z1,int z2) {
		// Three placeholder slots are appended so the set calls below have indexes 0 to 2 to
		// write.
		pos1.add(0); pos1.add(0); pos1.add(0);
		pos2.add(0); pos2.add(0); pos2.add(0);
		this.name=name;
		// Example: x1=10, x2=3 gives pos1[0]=3, pos2[0]=10; equal values take the else branch with
		// the same result.
		if (x1<x2) {pos1.set(0,x1); pos2.set(0,x2);}
		else {pos1.set(0,x2); pos2.set(0,x1);}
		if (y1<y2) {pos1.set(1,y1); pos2.set(1,y2);}
		else {pos1.set(1,y2); pos2.set(1,y1);}
		if (z1<z2) {pos1.set(2,z1); pos2.set(2,z2);}
		else {pos1.set(2,z2); pos2.set(2,z1);}
	}
		
	public boolean inside(Location loc) {
		try{
		// Both bounds are inclusive and compared against block coordinates; any exception, such as
		// a location without a world, counts as outside.
		if (pos1.get(0) > loc.getBlockX() || pos1.get(1) > loc.getBlockY() || pos1.get(2) > loc.getBlockZ() || pos2.get(0) < loc.getBlockX() || pos2.get(1) < loc.getBlockY() || pos2.get(2) < loc.getBlockZ() || !worldName.equals(loc.getWorld().getName()))
			return false;
		else
			return true;
		}catch (Exception e) {
			return false;
		}
	}
}
