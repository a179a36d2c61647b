// Stand-in for Bukkit's PlayerInteractEntityEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Not cancellable here, unlike Bukkit's event.
 */
public class PlayerInteractEntityEvent extends Event {
	private final Player player;
	private final Entity rightClicked;

	public PlayerInteractEntityEvent(Player player, Entity rightClicked) {
		this.player = player;
		this.rightClicked = rightClicked;
	}

	public Player getPlayer() {
		return player;
	}

	public Entity getRightClicked() {
		return rightClicked;
	}
}
