// Stand-in for Bukkit's Plugin.
package org.bukkit.plugin;

public interface Plugin {
	String getName();

	boolean isEnabled();
}
