// Stand-in for Bukkit's Event: every event here keeps whether it was cancelled, for its caller to act on.
package org.bukkit.event;

public abstract class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
