// Stand-in for Bukkit's YamlConfiguration: a configuration read from and written to a YAML file with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads and writes YAML through snakeyaml, clearing old values on each load; copyDefaults ignores
 * its argument and options returns this, where Bukkit returns a separate options object.
 */
public class YamlConfiguration extends ConfigurationSection {

	public YamlConfiguration() {
		super("");
	}

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(file);
		} catch (IOException e) {
		}
		return config;
	}

	public void load(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			load(in);
		}
	}

	public void load(InputStream in) throws IOException {
		values.clear();
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			Object data = new Yaml().load(reader);
			if (data instanceof Map) fromMap((Map<?, ?>) data);
		}
	}

	public void save(File file) throws IOException {
		if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		String text = values.isEmpty() ? "" : new Yaml(options).dump(toMap());
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public YamlConfiguration options() {
		return this;
	}

	/** The plug-in's getConfig() already lays its file over the defaults, so they are always copied in. */
	public YamlConfiguration copyDefaults(boolean copy) {
		return this;
	}
}
