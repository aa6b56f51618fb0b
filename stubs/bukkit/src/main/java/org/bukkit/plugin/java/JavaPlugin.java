// Stand-in (stubs/) for the Bukkit API's JavaPlugin: the data folder, the jar's resources and
// config.yml, for a plug-in that the stand-in server loaded.
package org.bukkit.plugin.java;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarFile;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private File file;
	private FileConfiguration config;
	private Logger logger;

	/** Stand-in host use: what the server hands a plug-in it loaded. */
	public final void init(Server server, PluginDescriptionFile description, File dataFolder, File file) {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
		this.file = file;
		logger = Logger.getLogger(description.getName());
		logger.setParent(server.getLogger());
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	protected File getFile() {
		return file;
	}

	public Logger getLogger() {
		return logger;
	}

	public InputStream getResource(String name) {
		try (JarFile jar = new JarFile(file)) {
			ZipEntry entry = jar.getEntry(name);
			return entry == null ? null : new ByteArrayInputStream(jar.getInputStream(entry).readAllBytes());
		} catch (IOException e) {
			return null;
		}
	}

	public void saveResource(String name, boolean replace) {
		InputStream in = getResource(name);
		if (in == null) {
			throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found in " + file);
		}
		File out = new File(dataFolder, name);
		try {
			// An existing file is left in place with no message when replace is false, while
			// Bukkit logs a warning that it already exists.
			if (replace || !out.exists()) {
				out.getParentFile().mkdirs();
				Files.write(out.toPath(), in.readAllBytes());
			}
		} catch (IOException e) {
			logger.severe("Could not save " + out + ": " + e);
		}
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		InputStream defaults = getResource("config.yml");
		if (defaults != null) {
			config.setDefaults(YamlConfiguration.loadConfiguration(defaults));
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			logger.severe("Could not save config.yml: " + e);
		}
	}
}
