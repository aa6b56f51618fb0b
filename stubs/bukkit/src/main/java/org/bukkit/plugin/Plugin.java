// Stand-in (stubs/) for the Bukkit API's Plugin.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * Has no getServer or getConfig, unlike Bukkit's Plugin.
 */
public interface Plugin {
	PluginDescriptionFile getDescription();

	File getDataFolder();

	Logger getLogger();

	void onEnable();

	void onDisable();

	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
