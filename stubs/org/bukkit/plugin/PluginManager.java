// Stand-in for Bukkit's PluginManager: the plug-ins by name, enabling, disabling and event dispatch.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps plug-ins by name and handlers as plug-in, listener and method triples, calling them in
 * registration order by parameter type, where Bukkit orders them by EventPriority; a plug-in
 * failing in onEnable is disabled, dropping its handlers.
 */
public class PluginManager {
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final List<Object[]> handlers = new ArrayList<Object[]>();

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public Plugin[] getPlugins() {
		return plugins.values().toArray(new Plugin[0]);
	}

	public void enablePlugin(JavaPlugin plugin) {
		plugins.put(plugin.getName(), plugin);
		plugin.setEnabled(true);
		try {
			plugin.onEnable();
		} catch (RuntimeException e) {
			Logger.getLogger("Minecraft").log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
			disablePlugin(plugin);
		}
	}

	public void disablePlugin(Plugin plugin) {
		if (plugin.isEnabled()) {
			((JavaPlugin) plugin).setEnabled(false);
			((JavaPlugin) plugin).onDisable();
			for (Object[] handler : new ArrayList<Object[]>(handlers)) {
				if (handler[0] == plugin) handlers.remove(handler);
			}
		}
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
				handlers.add(new Object[] {plugin, listener, method});
			}
		}
	}

	public void callEvent(Event event) {
		for (Object[] handler : new ArrayList<Object[]>(handlers)) {
			Method method = (Method) handler[2];
			if (!method.getParameterTypes()[0].isInstance(event)) continue;
			if (event.isCancelled() && method.getAnnotation(EventHandler.class).ignoreCancelled()) continue;
			try {
				method.invoke(handler[1], event);
			} catch (InvocationTargetException | IllegalAccessException e) {
				Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to "
						+ ((Plugin) handler[0]).getName(), e.getCause() == null ? e : e.getCause());
			}
		}
	}
}
