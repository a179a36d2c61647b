// Stand-in for Bukkit's configuration sections: values by dotted path, keys in their order.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
	protected final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final String name;

	public ConfigurationSection(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<String>();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			keys.add(entry.getKey());
			if (deep && entry.getValue() instanceof ConfigurationSection) {
				for (String key : ((ConfigurationSection) entry.getValue()).getKeys(true)) {
					keys.add(entry.getKey() + "." + key);
				}
			}
		}
		return keys;
	}

	public Object get(String path) {
		if (path.isEmpty()) return this;
		int dot = path.indexOf('.');
		if (dot < 0) return values.get(path);
		Object child = values.get(path.substring(0, dot));
		return child instanceof ConfigurationSection ? ((ConfigurationSection) child).get(path.substring(dot + 1)) : null;
	}

	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			if (value == null) values.remove(path);
			else values.put(path, value);
			return;
		}
		String key = path.substring(0, dot);
		Object child = values.get(key);
		if (!(child instanceof ConfigurationSection)) {
			if (value == null) return;
			values.put(key, child = new ConfigurationSection(key));
		}
		((ConfigurationSection) child).set(path.substring(dot + 1), value);
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public String getString(String path, String def) {
		String value = getString(path);
		return value == null ? def : value;
	}

	public int getInt(String path) {
		Object value = get(path);
		// Only a Number converts, as in getDouble below; Bukkit also parses a numeric string, so
		// "5" gives 5 there but 0 here.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				// Every item becomes text, a null item as "null"; Bukkit keeps only strings and
				// primitive wrappers.
				list.add(String.valueOf(item));
			}
		}
		return list;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	/** The values as nested maps, as they are written to YAML. */
	protected Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			map.put(entry.getKey(), value instanceof ConfigurationSection ? ((ConfigurationSection) value).toMap() : value);
		}
		return map;
	}

	/** Reads nested maps, as YAML gives them, into this section. */
	protected void fromMap(Map<?, ?> map) {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			String key = String.valueOf(entry.getKey());
			if (entry.getValue() instanceof Map) {
				ConfigurationSection child = new ConfigurationSection(key);
				child.fromMap((Map<?, ?>) entry.getValue());
				values.put(key, child);
			} else {
				values.put(key, entry.getValue());
			}
		}
	}
}
