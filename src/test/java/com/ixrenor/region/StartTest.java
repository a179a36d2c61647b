/*
 * Checks start-up: the first run writes config.yml with its defaults and the three data files, and
 * answers help. Without Vault, the plugin logs the reason and stays disabled.
 */
package com.ixrenor.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void startWritesItsFilesAndAnswersHelp() throws Exception {
		TestServer test = new TestServer(folder.getRoot());
		File data = new File(folder.getRoot(), "plugins/RegionRent");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(data, "config.yml"));
		// The alias rent maps to regionRent, which the /rent check in RentTest relies on.
		assertEquals("regionRent", config.getString("OverriteCommands.rent"));
		assertEquals("Spawn set.", config.getString("Messages.succesfull_setted_spawn"));
		for (String file : new String[] {"Regions.yml", "Rents.yml", "NPCs.yml"}) {
			assertTrue(file, new File(data, file).exists());
		}
		assertTrue(test.type(test.admin, "/regionRent help").endsWith(test.plugin.getDescription("leave")));
		List<String> messages = test.admin.getMessages();
		// Help page 1 is a header and six entries ending with leave, so the header is seventh from
		// the end.
		assertTrue(messages.get(messages.size() - 7).contains("Info [page:1]"));
	}

	@Test
	public void withoutVaultThePluginIsDisabled() throws Exception {
		final StringBuilder log = new StringBuilder();
		// Collects each message logged to the RegionRent logger. It is removed in finally because
		// that named logger is shared by every test in the JVM.
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				log.append(record.getMessage()).append('\n');
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger.getLogger("RegionRent").addHandler(handler);
		try {
			// false starts the server without Vault.
			TestServer test = new TestServer(folder.getRoot(), false);
			assertTrue(log.toString().contains("Disabled due to no Vault dependency found!"));
			assertFalse(test.plugin.isEnabled());
		} finally {
			Logger.getLogger("RegionRent").removeHandler(handler);
		}
	}
}
