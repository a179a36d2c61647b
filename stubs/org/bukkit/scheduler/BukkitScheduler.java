// Stand-in for Bukkit's scheduler: tasks run on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/**
 * Runs due tasks each time tick is called, dropping a one-off task before it runs and logging any
 * exception it throws.
 */
public class BukkitScheduler {
	private long currentTick;
	private final List<long[]> times = new ArrayList<long[]>();
	private final List<Runnable> tasks = new ArrayList<Runnable>();

	/** Runs the task first after delay ticks, then every period ticks. */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		times.add(new long[] {currentTick + Math.max(1, delay), period});
		tasks.add(task);
		return tasks.size();
	}

	public void runTask(Plugin plugin, Runnable task) {
		scheduleSyncRepeatingTask(plugin, task, 1, 0);
	}

	public void tick() {
		currentTick++;
		for (int i = 0; i < tasks.size(); i++) {
			long[] time = times.get(i);
			if (time[0] > currentTick) continue;
			Runnable task = tasks.get(i);
			if (time[1] > 0) {
				time[0] += time[1];
			} else {
				times.remove(i);
				tasks.remove(i--);
			}
			try {
				task.run();
			} catch (RuntimeException e) {
				Logger.getLogger("Minecraft").log(Level.WARNING, "Task threw an exception", e);
			}
		}
	}
}
