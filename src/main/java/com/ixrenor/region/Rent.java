/*
 * Holds one rental of a region by an owner, with duration kept in minutes and -1 meaning
 * unlimited. It is either loaded from a config section or built from an offer, and getTime formats
 * the duration.
 */
package com.ixrenor.region;

import org.bukkit.configuration.ConfigurationSection;

public class Rent {
	enum rentType {
		UNLIMITED,DAYS,HOURS,MINUTES
	};
	public String ownerId;
	public String regionName;
	public int duration;
	public double cost;
	public int originalDuration;
	public boolean autoReload = false;
	
	public Rent(ConfigurationSection sec) {
		ownerId=sec.getString("owner");
		regionName=sec.getString("region");
		duration=sec.getInt("duration");
		cost=sec.getDouble("cost");
		originalDuration=sec.getInt("original_duration");
		// Only the text "true", in any case, turns auto reload on.
		if (sec.getString("auto_reload").equalsIgnoreCase("true"))
			autoReload=true;
	}
	public Rent(String ownerId,String regionName,rentType type,int duration,double cost) {
		this.ownerId = ownerId;
		this.regionName = regionName;
		this.duration = duration;
		this.cost = cost;
		// Example: 2 HOURS becomes 120 and 1 DAY becomes 1440; MINUTES keeps the given value.
		if (type == rentType.HOURS) this.duration = duration*60;
		else if (type == rentType.DAYS) this.duration = duration*60*24;
		else if (type == rentType.UNLIMITED) this.duration = -1;
		originalDuration = this.duration;
	}
	public String getTime(String msg) {
		int m = duration, d = 0, h = 0;
		if (m == -1) return "Unlimited";
		// Example: 1500 minutes gives d=1 and m=60, then h=1 and m=0; every D, H and M in msg is
		// replaced.
		if (m/(60*24.0) >= 1) {
			d = m/(60*24); m = m - m/(60*24)*(60*24);
		}
		if (m/60.0 >= 1) {
			h = m/60; m = m - m/60*60;
		}
		msg = msg.replace("D", d+"");
		msg = msg.replace("H", h+"");
		msg = msg.replace("M", m+"");
		return msg;
	}
}
