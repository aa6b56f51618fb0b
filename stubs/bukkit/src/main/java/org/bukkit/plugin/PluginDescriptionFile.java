// Stand-in (stubs/) for the Bukkit API's PluginDescriptionFile: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;

import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {
	private final YamlConfiguration yaml;

	public PluginDescriptionFile(InputStream stream) {
		yaml = YamlConfiguration.loadConfiguration(stream);
	}

	public String getName() {
		return yaml.getString("name");
	}

	public String getVersion() {
		return yaml.getString("version");
	}

	public String getMain() {
		return yaml.getString("main");
	}

	/** The usage of a command the plug-in declares, or null when it declares no such command. */
	public String getUsage(String command) {
		if (yaml.get("commands." + command.toLowerCase()) == null) {
			return null;
		}
		String usage = yaml.getString("commands." + command.toLowerCase() + ".usage");
		return usage == null ? "/<command>" : usage;
	}
}
