// Stand-in (stubs/) for the Bukkit API's Server: the players, the world, the scheduler and the
// plug-ins of the stand-in server, printing what a player or the console would see.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
	private final PrintStream out;
	private final List<Player> online = new ArrayList<Player>();
	private final World world = new World(this, "world");
	private final BukkitScheduler scheduler = new BukkitScheduler(this);
	private final PluginManager pluginManager = new PluginManager(this);
	private final ScoreboardManager scoreboardManager = new ScoreboardManager();
	private final Logger logger = Logger.getAnonymousLogger();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			print("[to CONSOLE] " + message);
		}

		public boolean isOp() {
			return true;
		}

		public boolean hasPermission(String permission) {
			return true;
		}

		public String getName() {
			return "CONSOLE";
		}
	};

	public Server(PrintStream out) {
		this.out = out;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				print("[" + record.getLevel() + "] " + (record.getLoggerName() == null ? "" : "[" + record.getLoggerName() + "] ")
						+ record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	/** Prints one line of what the server shows, colour codes taken out. */
	public void print(String line) {
		out.println(ChatColor.stripColor(line));
	}

	public String getName() {
		return "StandIn";
	}

	public String getVersion() {
		return "stand-in (Bukkit API stand-in)";
	}

	public Logger getLogger() {
		return logger;
	}

	public World getWorld(String name) {
		// Matches the name with case, while Bukkit ignores case in world names.
		return world.getName().equals(name) ? world : null;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ScoreboardManager getScoreboardManager() {
		return scoreboardManager;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public Player[] getOnlinePlayers() {
		synchronized (online) {
			return online.toArray(new Player[0]);
		}
	}

	/** Stand-in host use: a player comes online or goes offline. */
	public void setOnline(Player player, boolean isOnline) {
		synchronized (online) {
			online.remove(player);
			if (isOnline) {
				online.add(player);
			}
		}
	}

	public Player getPlayerExact(String name) {
		for (Player player : getOnlinePlayers()) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	/** The player of that whole name, else the one player whose name starts with it. */
	public Player getPlayer(String name) {
		Player found = getPlayerExact(name);
		if (found != null) {
			return found;
		}
		// Two or more names starting with the prefix give null here, while Bukkit picks the one
		// whose name is closest in length to the prefix.
		for (Player player : getOnlinePlayers()) {
			if (player.getName().toLowerCase().startsWith(name.toLowerCase())) {
				if (found != null) {
					return null;
				}
				found = player;
			}
		}
		return found;
	}

	public int broadcastMessage(String message) {
		// Prints one line, and the count is every online player, while Bukkit counts those
		// subscribed to the user broadcast permission.
		print("[broadcast] " + message);
		return online.size();
	}

	/** Runs a command line as the sender: a plug-in's command, or else it is only printed as unknown. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		print("[command] " + sender.getName() + ": /" + commandLine);
		String[] words = commandLine.trim().split(" +");
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		for (Plugin plugin : pluginManager.getPlugins()) {
			String usage = plugin.getDescription().getUsage(words[0]);
			if (usage == null) {
				continue;
			}
			// Runs without checking the command's plugin.yml permission or aliases, both of which
			// Bukkit's command map applies.
			try {
				if (!plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0], args)) {
					sender.sendMessage(usage.replace("<command>", words[0]));
				}
			} catch (RuntimeException e) {
				sender.sendMessage("An internal error occurred while attempting to perform this command");
				logger.severe("Unhandled exception executing command '" + commandLine + "' in plugin "
						+ plugin.getDescription().getName() + ": " + e);
			}
			return true;
		}
		print("[command] unknown to the stand-in: /" + commandLine);
		return false;
	}
}
