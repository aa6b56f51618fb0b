/*
 * Runs a Bukkit plugin that turns players into ghosts and back, keeping all ghost state in static
 * collections keyed by player name: the list of ghosts, each ghost's saved location and its expiry
 * time in epoch milliseconds. Becoming a ghost records that state, hides the player, dispatches
 * configured console commands and schedules effects; becoming human reverses it and teleports
 * according to config. Visibility goes through per-player show and hide calls when fullVanish is
 * on, and through GhostManager otherwise. onEnable must run before any static helper, and
 * onDisable makes everyone visible and empties the collections.
 */
package me.quanotor.AfterLife;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.quanotor.AfterLife.Listeners.CommandListener;
import me.quanotor.AfterLife.Listeners.PlayerListener;
import me.quanotor.AfterLife.Runnable.ghostsCheck;
import me.quanotor.AfterLife.updater.Updater;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Entry class the server loads; it also receives the afterlife command through onCommand.
 */
public class Main extends JavaPlugin {

	/**
	 * Set to this in onEnable; every static method here reads it, so none of them may run before
	 * onEnable.
	 */
	public static JavaPlugin plugin;
	/**
	 * Position each ghost had when it became one, read by becomeHuman and onDisable as the
	 * teleport target back. becomeGhost keeps an existing entry, while forceGhost overwrites it.
	 */
	public static HashMap<String, Location> ghostsLocation = new HashMap<String, Location>();
	/**
	 * Expiry instant per ghost in milliseconds since the epoch: the moment of becoming a ghost
	 * plus the configured lifespan in seconds times 1000, so a lifespan of 300 gives now + 300000.
	 */
	public static HashMap<String, Long> ghostsTime = new HashMap<String, Long>();
	public static HashMap<String, Long> ghostsTimeLeft = new HashMap<String, Long>();
	/**
	 * Membership in this list is what every visibility method tests to decide who counts as a
	 * ghost.
	 */
	public static List<String> ghosts = new ArrayList<String>();
	/**
	 * Handle of the repeating ghostsCheck task scheduled in onEnable.
	 */
	public static BukkitTask ghostsCheck;
	public static int updateAllVisible;
	/**
	 * Result of the startup update check; it stays null when checking is disabled and is read by
	 * the version subcommand.
	 */
	public static Updater.UpdateResult update;
	/**
	 * name, size and version are filled only when the startup check reports UPDATE_AVAILABLE;
	 * otherwise name stays empty and size stays 0.
	 */
	public static String name = "";
	public static String version;
	public static long size = 0;
	/**
	 * Each flag becomes false only when the matching World key is missing from config, and is
	 * derived again in onEnable and on reload.
	 */
	public static boolean ghostSpawnSet = true;
	public static boolean humanSpawnSet = true;
	/**
	 * Selects per-player hide and show calls when true, and GhostManager when false.
	 */
	public static boolean fullVanish;
	/**
	 * Built in onEnable and used by the visibility methods whenever fullVanish is false.
	 */
	public static GhostManager ghostManager;

	// Messages.yml
	static FileConfiguration message = null;
	/**
	 * Both message fields are shared statically and created lazily by the messages methods below.
	 */
	static File messageFile = null;
	/**
	 * Created at class initialization at 0, -200, 0; Bukkit.getWorld returns null when no world of
	 * that name is loaded, so the world can start as null. onEnable and reload mutate these
	 * objects in place, while the set-spawn subcommands replace them.
	 */
	public static Location ghostSpawn = new Location(
			Bukkit.getWorld("world"), 0, -200, 0);
	public static Location humanSpawn = new Location(
			Bukkit.getWorld("world"), 0, -200, 0);

	/**
	 * Startup order: publish this as plugin, register listeners, start the timer, build
	 * GhostManager, load messages and config, check for updates, start metrics, then read both
	 * spawn points from config.
	 */
	public void onEnable() {
		final PluginDescriptionFile pdfFile = this.getDescription();
		Bukkit.getLogger().info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
		Bukkit.getLogger().info(
				pdfFile.getName() + " v" + pdfFile.getVersion()
						+ " has been enabled.");
		plugin = this;
		plugin.getServer().getPluginManager()
				.registerEvents(new PlayerListener(), this);
		plugin.getServer().getPluginManager()
				.registerEvents(new CommandListener(), this);
		final Runnable ghostsCheckTask = new ghostsCheck();
		// 40 ticks of delay and of period, which is every two seconds at the normal 20 ticks per
		// second.
		ghostsCheck = Bukkit
				.getServer()
				.getScheduler()
				.runTaskTimer(plugin, ghostsCheckTask, 40L, 40L);
		ghostManager = new GhostManager(this);
		Bukkit.getLogger().info("Loading messages.yml...");
		// getMessageConfig loads only when nothing is loaded yet, reloadMessageConfig loads again,
		// and saveMessageConfig copies the bundled file only if none exists. On a first start the
		// load comes before the copy, so the messages come from the jar defaults attached by
		// setDefaults.
		this.getMessageConfig();
		this.reloadMessageConfig();
		this.saveMessageConfig();
		Bukkit.getLogger().info("Loaded messages.yml.");
		// copyDefaults makes saveConfig write the bundled default keys into config.yml, so the
		// later getDouble and getString calls find them.
		this.getConfig().options().copyDefaults(true);
		this.saveConfig();
		// Times only the update check; the elapsed milliseconds are logged below.
		long startTime = System.currentTimeMillis();
		Bukkit.getLogger().info("Checking for update from BukkitDev...");
		// Update checking is a config switch; when it is off, update stays null and the version
		// subcommand prints only the reminder.
		if (Config.Update()) {
			final Updater updater = new Updater(plugin, "after-life",
					this.getFile(), Updater.UpdateType.NO_DOWNLOAD, false);
			update = updater.getResult();
			if (update == Updater.UpdateResult.UPDATE_AVAILABLE) {
				name = updater.getLatestVersionString();
				size = updater.getFileSize();
				// Keeps the text after the last 'v': for "AfterLife v2.1", lastIndexOf gives 10,
				// so substring(11) yields "2.1". With no 'v', lastIndexOf is -1 and the whole
				// string is kept.
				version = updater.getLatestVersionString().substring(
						updater.getLatestVersionString().lastIndexOf('v') + 1);
				Bukkit.getLogger().info("There is a new update available!");
				Bukkit.getLogger().info("File name: " + name);
				Bukkit.getLogger().info("Latest Version: " + version);
				Bukkit.getLogger().info("File size: " + size);
			} else if (updater.getResult() == Updater.UpdateResult.NO_UPDATE) {
				Bukkit.getLogger().info(
						"You have the latest version of AfterLife. (Yay)");
			}
		} else {
			Bukkit.getLogger().info(
					"WARNING: You have disabled update checking in the configuration file!");
			Bukkit.getLogger().info(
					"This could be preventing you from downloading an important update.");
		}
		final long endTime = System.currentTimeMillis();
		final long duration = endTime - startTime;
		Bukkit.getLogger().info("-Update Check Time: " + duration + "ms-");
		Bukkit.getLogger().info("");
		// A metrics failure only logs a line; startup goes on and the spawn points are still read.
		try {
			final Metrics metrics = new Metrics(plugin);
			Metrics.Graph graph = metrics.createGraph("Auto Update Enabled");
			// Each plotter reads Config whenever getValue is called, so it reports the setting
			// current at that moment.
			graph.addPlotter(new Metrics.Plotter("Auto Update Enabled") {

				@Override
				public int getValue() {
					if (Config.Update()) {
						return 1;
					}

					return 0;
				}

			});

			Metrics.Graph lifespan = metrics.createGraph("Ghosts Lifespan");
			lifespan.addPlotter(new Metrics.Plotter("Ghosts Lifespan") {

				@Override
				public int getValue() {

					// The lifespan is a Long; the int cast keeps only its low 32 bits, which
					// changes the value only beyond Integer.MAX_VALUE seconds.
					return (int) Config.ghostLifespan().longValue();
				}

			});

			metrics.start();
			Bukkit.getLogger().info("Successfully connected to Metrics.");
		} catch (final IOException e) {
			Bukkit.getLogger().info("Failed to submit stats to Metrics. :(");
		}
		Bukkit.getLogger().info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
		// Coordinates are applied even when the World key is absent, in which case getDouble gives
		// 0 for each missing number and the location keeps its previous world. A World name that
		// matches no loaded world still counts as set, with a null world.
		ghostSpawnSet = true;
		ghostSpawn.setX(this.getConfig().getDouble("ghosts.seperateSpawn.X"));
		ghostSpawn.setY(this.getConfig().getDouble("ghosts.seperateSpawn.Y"));
		ghostSpawn.setZ(this.getConfig().getDouble("ghosts.seperateSpawn.Z"));
		ghostSpawn.setYaw((float) this.getConfig().getDouble(
				"ghosts.seperateSpawn.Yaw"));
		ghostSpawn.setPitch((float) this.getConfig().getDouble(
				"ghosts.seperateSpawn.Pitch"));
		if (this.getConfig().getString("ghosts.seperateSpawn.World") != null) {
			ghostSpawn.setWorld(Main.this.getServer().getWorld(
					this.getConfig().getString("ghosts.seperateSpawn.World")));
		} else {
			ghostSpawnSet = false;
		}

		humanSpawnSet = true;
		fullVanish = Config.fullVanish();
		humanSpawn.setX(this.getConfig().getDouble(
				"ghosts.seperateHumanSpawn.X"));
		humanSpawn.setY(this.getConfig().getDouble(
				"ghosts.seperateHumanSpawn.Y"));
		humanSpawn.setZ(this.getConfig().getDouble(
				"ghosts.seperateHumanSpawn.Z"));
		humanSpawn.setYaw((float) this.getConfig().getDouble(
				"ghosts.seperateHumanSpawn.Yaw"));
		humanSpawn.setPitch((float) this.getConfig().getDouble(
				"ghosts.seperateHumanSpawn.Pitch"));
		if (this.getConfig().getString("ghosts.seperateHumanSpawn.World") != null) {
			humanSpawn.setWorld(Main.this.getServer()
					.getWorld(
							this.getConfig().getString(
									"ghosts.seperateHumanSpawn.World")));
		} else {
			humanSpawnSet = false;
		}
	}

	/**
	 * Turns an online player into a ghost by exact name. If nobody online has that name,
	 * getPlayerExact returns null, the first dereference throws, and the catch logs the not-online
	 * line; any other exception inside the try ends in the same line.
	 */
	public static void becomeGhost(String playerName) {
		try {
			final Player player = plugin.getServer().getPlayerExact(playerName);
			// A location stored before this call is kept and is not replaced by the current
			// position.
			if (!ghostsLocation.containsKey(player.getName())) {
				ghostsLocation.put(player.getName(), player.getLocation());
			}
			ghosts.add(player.getName());
			Main.hidePlayer(player.getName());
			// Expiry is now plus the lifespan in seconds times 1000; with a lifespan of 60 and now
			// = 1000000 ms, 1060000 is stored.
			long currentTime = new Date().getTime();
			currentTime += Config.ghostLifespan() * 1000;
			ghostsTime.put(player.getName(), currentTime);
			if (Config.ghostsSendCommands()) {
				// Each configured command runs as the console with %username% replaced, so an
				// entry "say %username%" for a player named Ghost1 runs "say Ghost1".
				for (int x = 0; Config.ghostsSendCommandsList().size() > x; x++) {
					Bukkit.getServer().dispatchCommand(
							plugin.getServer().getConsoleSender(),
							Config.ghostsSendCommandsList().get(x)
									.replace("%username%", player.getName()));
				}
			}

			// The world effects run 5 ticks (a quarter second) later as a scheduled task; the
			// captured player object is used, so they appear wherever the player is by then.
			Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
				@Override
				public void run() {
					if (Config.toGhostLightning()) {
						final World world = player.getWorld();
						world.strikeLightningEffect(player.getLocation());
					}
					if (Config.toGhostEnder()) {
						final World world = player.getWorld();
						world.playEffect(player.getLocation(),
								Effect.ENDER_SIGNAL, 1);
					}
					if (Config.toGhostExplosion()) {
						final World world = player.getWorld();
						// Power 0 with setFire false.
						world.createExplosion(player.getLocation(), 0F, false);
					}

				}
			}, 5L);

			// Unlike forceGhost, this sends the message at once and applies no potion effects.
			player.sendMessage(ChatColor.translateAlternateColorCodes('&',
					MessageConfig.becomeGhost()));
		} catch (Exception ex) {
			plugin.getLogger()
					.info("The player "
							+ playerName
							+ ", isn't online and therefore couldn't be turned in to a ghost! (Is the player a NPC?)");
		}

	}

	/**
	 * Command-driven variant of becomeGhost. It resolves the name with Bukkit.getPlayer instead of
	 * getPlayerExact, always overwrites the stored location with the current one, and adds potion
	 * effects and the message in a delayed task. Exceptions end in the same log line as in
	 * becomeGhost.
	 */
	public static void forceGhost(String playerName) {
		try {
			final Player player = Bukkit.getPlayer(playerName);
			ghostsLocation.put(player.getName(), player.getLocation());
			ghosts.add(player.getName());
			Main.hidePlayer(player.getName());
			long currentTime = new Date().getTime();
			currentTime += Config.ghostLifespan() * 1000;
			ghostsTime.put(player.getName(), currentTime);
			if (Config.ghostsSendCommands()) {
				for (int x = 0; Config.ghostsSendCommandsList().size() > x; x++) {
					Bukkit.getServer().dispatchCommand(
							plugin.getServer().getConsoleSender(),
							Config.ghostsSendCommandsList().get(x)
									.replace("%username%", player.getName()));
				}
			}
			// Two separate tasks with the same 5-tick delay: this one applies the configured
			// potion effects and sends the message, and the next one plays the world effects.
			Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
				@Override
				public void run() {
					if (Config.effectBlindness()) {

						// A duration of Integer.MAX_VALUE ticks keeps the effect on until
						// becomeHuman or onDisable strips it. Amplifiers count from zero, so 1 is
						// level II and the 4 used for jump and night vision is level V.
						player.addPotionEffect(new PotionEffect(
								PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1));

					}
					if (Config.effectSlowness()) {

						player.addPotionEffect(new PotionEffect(
								PotionEffectType.SLOW, Integer.MAX_VALUE, 1));

					}
					if (Config.effectJump()) {

						player.addPotionEffect(new PotionEffect(
								PotionEffectType.JUMP, Integer.MAX_VALUE, 4));

					}
					if (Config.effectNightVison()) {

						player.addPotionEffect(new PotionEffect(
								PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 4));

					}

					player.sendMessage(ChatColor.translateAlternateColorCodes('&',
							MessageConfig.becomeGhost()));

				}

			}, 5L);

			Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
				@Override
				public void run() {
					if (Config.toGhostLightning()) {
						final World world = player.getWorld();
						world.strikeLightningEffect(player.getLocation());
					}
					if (Config.toGhostEnder()) {
						final World world = player.getWorld();
						world.playEffect(player.getLocation(),
								Effect.ENDER_SIGNAL, 1);
					}
					if (Config.toGhostExplosion()) {
						final World world = player.getWorld();
						world.createExplosion(player.getLocation(), 0F, false);
					}

				}

			}, 5L);

		} catch (Exception ex) {
			plugin.getLogger()
					.info("The player "
							+ playerName
							+ ", isn't online and therefore couldn't be turned in to a ghost! (Is the player a NPC?)");
		}

	}

	/**
	 * Reverts a ghost in this order: message, teleport, removal from the collections, commands,
	 * visibility, effects, then delayed world effects. There is no try here, so a name with no
	 * matching online player throws at the first getName call.
	 */
	public static void becomeHuman(String playerName) {
		final Player player = Bukkit.getPlayer(playerName);
		Bukkit.getLogger().info(
				"Player " + player.getName()
						+ " has been turned back in to human!");
		player.sendMessage(ChatColor.translateAlternateColorCodes('&',
				MessageConfig.returnHuman()));
		// Target of the teleport: separate human spawn enabled and set gives humanSpawn; enabled
		// but never set gives the warnings plus the saved ghost location; disabled teleports to
		// the saved location only when humanTpDeathLoc is on, and otherwise the player stays put.
		if (Config.seperateHumanSpawn()) {
			if (!humanSpawnSet) {
				Bukkit.getLogger()
						.info("WARNING: You have enabled seperate human spawns for AfterLife, but never set one!");
				Bukkit.getLogger()
						.info("WARNING: Set a spawnpoint for the humans by typing /afterlife sethumanspawn while you're in game.");
				player.teleport(ghostsLocation.get(player.getName()));
			} else {
				player.teleport(humanSpawn);
			}
		} else {
			if (Config.humanTpDeathLoc()) {
				player.teleport(ghostsLocation.get(player.getName()));
			}
		}
		// Runs after the teleport because the teleports above read ghostsLocation and this step
		// removes the entry.
		if (ghosts.contains(player.getName())) {
			ghosts.remove(player.getName());
			ghostsLocation.remove(player.getName());
			ghostsTime.remove(player.getName());
		}
		if (Config.humanSendCommands()) {
			for (int x = 0; Config.humanSendCommandsList().size() > x; x++) {
				Bukkit.getServer().dispatchCommand(
						plugin.getServer().getConsoleSender(),
						Config.humanSendCommandsList().get(x)
								.replace("%username%", player.getName()));
			}
		}
		// In fullVanish mode this makes the player visible to everyone again and hides the
		// remaining ghosts from them.
		showPlayer(player.getName());
		// Removes every active effect, including ones that forceGhost did not add.
		for (PotionEffect effect : player.getActivePotionEffects()) {
		    player.removePotionEffect(effect.getType());
		}
		// Same 5-tick delay as on the way in, but controlled by the toHuman switches.
		Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
			@Override
			public void run() {
				if (Config.toHumanLightning()) {
					final World world = player.getWorld();
					world.strikeLightningEffect(player.getLocation());
				}
				if (Config.toHumanEnder()) {
					final World world = player.getWorld();
					world.playEffect(player.getLocation(), Effect.ENDER_SIGNAL,
							1);
				}
				if (Config.toHumanExplosion()) {
					final World world = player.getWorld();
					world.createExplosion(player.getLocation(), 0F, false);
				}

			}
		}, 5L);
	}

	/**
	 * Returns the plugin registered under the name WorldGuard only if it is a WorldGuardPlugin;
	 * otherwise it returns null, so callers must check for null.
	 */
	public static WorldGuardPlugin getWorldGuard() {
		final Plugin plugin = Bukkit.getServer().getPluginManager()
				.getPlugin("WorldGuard");
		if (plugin == null || !(plugin instanceof WorldGuardPlugin)) {
			return null;
		}
		return (WorldGuardPlugin) plugin;
	}

	// Messages.yml
	public void saveMessageConfig() {
		// Only copies the bundled messages.yml into the data folder when no file exists there; it
		// never writes the in-memory message config to disk.
		if (messageFile == null) {
			messageFile = new File(this.getDataFolder(), "messages.yml");
		}
		if (!messageFile.exists()) {

			plugin.saveResource("messages.yml", false);
		}
	}

	/**
	 * Reads messages.yml from disk and attaches the jar's copy as defaults, so any key missing on
	 * disk falls back to the bundled value.
	 */
	public void reloadMessageConfig() {
		if (messageFile == null) {
			messageFile = new File(this.getDataFolder(), "messages.yml");
		}
		message = YamlConfiguration.loadConfiguration(messageFile);

		// Look for defaults in the jar
		final InputStream defConfigStream = this.getResource("messages.yml");
		if (defConfigStream != null) {
			final YamlConfiguration defConfig = YamlConfiguration
					.loadConfiguration(defConfigStream);
			message.setDefaults(defConfig);
		}
	}

	/**
	 * Loads on first use; later calls return the same object until reloadMessageConfig replaces
	 * it.
	 */
	public FileConfiguration getMessageConfig() {
		if (message == null) {
			this.reloadMessageConfig();
		}
		return message;
	}

	/**
	 * Every online player is shown to every other one, whatever the mode, before the broadcast.
	 * Ghosts are then sent back if humanTpDeathLoc is on, stripped of effects and flight, and all
	 * tracking collections are emptied, so no ghost state outlives a reload.
	 */
	public void onDisable() {
		for (final Player p : Bukkit.getServer().getOnlinePlayers()) {
			for (final Player player : Bukkit.getServer().getOnlinePlayers()) {
				p.showPlayer(player);
			}
		}
		Bukkit.broadcastMessage(ChatColor.GOLD
				+ "All ghosts were forced visible by a reload!");

		// Only humanTpDeathLoc is checked here; the separate human spawn plays no part on
		// shutdown.
		if (Config.humanTpDeathLoc()) {
			for (final String strPlayer : ghosts) {
				final Player player = Bukkit.getPlayer(strPlayer);
				player.teleport(ghostsLocation.get(player.getName()));
			}
		}

		
			for (final String strPlayer : ghosts) {
				final Player player = Bukkit.getPlayer(strPlayer);
				// Strips every effect and ghost flight from each ghost, as becomeHuman does, before
				// the tracking maps are cleared below.
				for (PotionEffect effect : player.getActivePotionEffects()) {
				    player.removePotionEffect(effect.getType());
				}
				player.setAllowFlight(false);
			}
		
		ghosts.clear();
		ghostsLocation.clear();
		ghostsTime.clear();
		ghostsTimeLeft.clear();
	}

	/**
	 * In fullVanish mode every online player sees this player again, while this player sees
	 * non-ghosts and stops seeing ghosts. In the other mode GhostManager handles visibility.
	 * Flight is revoked in both modes.
	 */
	public static void showPlayer(String playerName) {
		final Player player = Bukkit.getPlayer(playerName);
		if (fullVanish) {
			for (final Player p : Bukkit.getServer().getOnlinePlayers()) {
				if (ghosts.contains(p.getName())) {
					p.showPlayer(player);
					player.hidePlayer(p);
				} else {
					p.showPlayer(player);
					player.showPlayer(p);
				}
			}
		} else {
			ghostManager.setGhost(player, false);
		}
		player.setAllowFlight(false);
		
		
	}

	/**
	 * In fullVanish mode ghosts and this player see each other, non-ghosts lose sight of this
	 * player, and this player still sees everyone. Flight is granted only when ghostFlyEnabled is
	 * on and is never revoked here.
	 */
	public static void hidePlayer(String playerName) {
		final Player player = Bukkit.getPlayer(playerName);
		if (fullVanish) {
			for (final Player p : Bukkit.getServer().getOnlinePlayers()) {
				if (ghosts.contains(p.getName())) {
					p.showPlayer(player);
					player.showPlayer(p);
				} else {
					p.hidePlayer(player);
					player.showPlayer(p);
				}
			}
		} else {
			ghostManager.setGhost(player, true);
		}
		if (Config.ghostFlyEnabled()) {
			player.setAllowFlight(true);
		}
	}

	/**
	 * Applies the ghost rules of hidePlayer or the human rules of showPlayer to one player, based
	 * on their current membership in ghosts. It changes nothing in the collections, so repeating
	 * it gives the same result.
	 */
	public static void updateGhost(String playerName) {
		final Player player = Bukkit.getPlayer(playerName);
		if (fullVanish) {
			for (final Player p : Bukkit.getServer().getOnlinePlayers()) {
				if (ghosts.contains(player.getName())) {

					if (ghosts.contains(p.getName())) {
						p.showPlayer(player);
						player.showPlayer(p);
					} else {
						p.hidePlayer(player);
						player.showPlayer(p);
					}

					if (Config.ghostFlyEnabled()) {
						player.setAllowFlight(true);
					}
				} else {
					if (ghosts.contains(p.getName())) {
						p.showPlayer(player);
						player.hidePlayer(p);
					} else {
						p.showPlayer(player);
						player.showPlayer(p);

					}
					player.setAllowFlight(false);
				}
			}
		} else {
			if (ghosts.contains(player.getName())) {
				ghostManager.setGhost(player, true);
				if (Config.ghostFlyEnabled()) {
					player.setAllowFlight(true);
				}
				} else {
				ghostManager.setGhost(player, false);
				player.setAllowFlight(false);
			}
		}
	}

	/**
	 * Dispatches on the argument count: none prints help, one selects a subcommand, and two select
	 * ghost or human with a player name. Each protected subcommand accepts operators or the
	 * matching afterlife permission node. Returning false makes Bukkit show the command's usage
	 * text.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		PluginDescriptionFile pdfFile = this.getDescription();
		if (cmd.getName().equalsIgnoreCase("afterlife")) {
			if (args.length == 0) {
				sender.sendMessage(ChatColor.GOLD
						+ "-=-=-=-=-=-After Life-=-=-=-=-=-");
				sender.sendMessage(ChatColor.GOLD + "/afterlife update"
						+ ChatColor.GRAY + " Force update to the latest version.");
				sender.sendMessage(ChatColor.GOLD + "/afterlife version"
						+ ChatColor.GRAY + " Display version information.");
				sender.sendMessage(ChatColor.GOLD + "/afterlife reload"
						+ ChatColor.GRAY + " Reloads AfterLife settings from config.");
				sender.sendMessage(ChatColor.GOLD + "/afterlife report"
						+ ChatColor.GRAY + " Used for debug purposes.");
				sender.sendMessage(ChatColor.GOLD + "/afterlife enable/disable"
						+ ChatColor.GRAY + " Globally enable/disable the plugin.");
				sender.sendMessage(ChatColor.GOLD + "");
				sender.sendMessage(ChatColor.GOLD + "/afterlife ghost <Player>"
						+ ChatColor.GRAY + " Forces a player to become a ghost.");
				sender.sendMessage(ChatColor.GOLD + "/afterlife human <Player>"
						+ ChatColor.GRAY + " Forces a player to become a human.");
				sender.sendMessage(ChatColor.GOLD + "/afterlife setrespawn"
						+ ChatColor.GRAY + " Set the respawn point for ghosts.");
				sender.sendMessage(ChatColor.GOLD + "/afterlife sethumanspawn"
						+ ChatColor.GRAY + " Set the respawn point for humans.");
				sender.sendMessage(ChatColor.GOLD + "-=-=-=-=-=-{ v"
						+ pdfFile.getVersion() + " }-=-=-=-=-=-");
				return true;
			}
			if (args.length == 1) {
				if (args[0].equalsIgnoreCase("update")) {
					if (sender.isOp() || sender.hasPermission("afterlife.update")) {
						sender.sendMessage(ChatColor.GOLD + "Forcing update...");
						// Builds the updater with NO_VERSION_CHECK and true as the last argument,
						// reads the result right after construction and maps each case to a
						// message.
						Updater updater = new Updater(this, "after-life",
								this.getFile(),
								Updater.UpdateType.NO_VERSION_CHECK, true);
						Updater.UpdateResult result = updater.getResult();
						switch (result) {
						case SUCCESS:
							sender.sendMessage(ChatColor.GOLD
									+ "Awesome! New update downloaded!");
							sender.sendMessage(ChatColor.GOLD
									+ "Please reload or restart the server to apply the downloaded update.");
							break;
						case FAIL_DOWNLOAD:
							sender.sendMessage(ChatColor.GOLD
									+ "Oh noes! Failed to download the new update!");
							sender.sendMessage(ChatColor.GOLD
									+ "Please try again later or contact us if this keeps happening.");
							break;
						case FAIL_DBO:
							sender.sendMessage(ChatColor.GOLD
									+ "Oh noes! Failed to connect to dev.bukkit.org");
							sender.sendMessage(ChatColor.GOLD
									+ "Please try again later or contact us if this keeps happening.");
							break;
						default:
							sender.sendMessage(ChatColor.GOLD
									+ "Oh noes! Unknown Error!");
							sender.sendMessage(ChatColor.GOLD
									+ "Please try again later or contact us if this keeps happening.");
							break;
						}
					} else {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You are not allowed to force AfterLife to update.");
					}
					return true;
				}
				if (args[0].equalsIgnoreCase("version")) {
					sender.sendMessage(ChatColor.GOLD + "Running " + pdfFile.getName()
							+ " v" + pdfFile.getVersion());
					// Uses the result cached by onEnable; no new check is made here.
					if (update == Updater.UpdateResult.UPDATE_AVAILABLE) {
						sender.sendMessage("");
						sender.sendMessage(ChatColor.DARK_AQUA
								+ "An new update is available: " + name + " ("
								+ size + " bytes)");
						sender.sendMessage(ChatColor.DARK_AQUA
								+ "Type '/afterlife update' if you would like to update.");
					} else {
						if (!Config.Update()) {
							sender.sendMessage("");
							sender.sendMessage(ChatColor.AQUA
									+ "You have update checking disabled for After Life!");
							sender.sendMessage(ChatColor.DARK_AQUA
									+ "We recommend you enable update checking in the "
									+ ChatColor.GOLD + "After Life" + ChatColor.DARK_AQUA
									+ " config so you can be informed about important updates from us!");
						}
					}
					return true;
				}
				if (args[0].equalsIgnoreCase("reload")) {
					if (sender.isOp() || sender.hasPermission("afterlife.reload")) {
						// The ghost and human spawns are re-read below. fullVanish keeps the value
						// read in onEnable.
						long startTime = System.currentTimeMillis();
						// reloadConfig rereads config.yml before the spawns below are taken from
						// it, and the messages are reread as well.
						this.reloadConfig();
						this.reloadMessageConfig();
						ghostSpawnSet = true;
						ghostSpawn.setX(this.getConfig().getDouble(
								"ghosts.seperateSpawn.X"));
						ghostSpawn.setY(this.getConfig().getDouble(
								"ghosts.seperateSpawn.Y"));
						ghostSpawn.setZ(this.getConfig().getDouble(
								"ghosts.seperateSpawn.Z"));
						ghostSpawn.setYaw((float) this.getConfig().getDouble(
								"ghosts.seperateSpawn.Yaw"));
						ghostSpawn.setPitch((float) this.getConfig().getDouble(
								"ghosts.seperateSpawn.Pitch"));
						if (this.getConfig().getString("ghosts.seperateSpawn.World") != null) {
							ghostSpawn.setWorld(Main.this.getServer().getWorld(
									this.getConfig().getString(
											"ghosts.seperateSpawn.World")));
						} else {
							ghostSpawnSet = false;
						}
						humanSpawnSet = true;
						humanSpawn.setX(this.getConfig().getDouble(
								"ghosts.seperateHumanSpawn.X"));
						humanSpawn.setY(this.getConfig().getDouble(
								"ghosts.seperateHumanSpawn.Y"));
						humanSpawn.setZ(this.getConfig().getDouble(
								"ghosts.seperateHumanSpawn.Z"));
						humanSpawn.setYaw((float) this.getConfig().getDouble(
								"ghosts.seperateHumanSpawn.Yaw"));
						humanSpawn.setPitch((float) this.getConfig().getDouble(
								"ghosts.seperateHumanSpawn.Pitch"));
						if (this.getConfig().getString("ghosts.seperateHumanSpawn.World") != null) {
							humanSpawn.setWorld(Main.this.getServer().getWorld(
									this.getConfig().getString(
											"ghosts.seperateHumanSpawn.World")));
						} else {
							humanSpawnSet = false;
						}
						long endTime = System.currentTimeMillis();
						long duration = (endTime - startTime);
						sender.sendMessage(ChatColor.AQUA
								+ "Config file loaded from disk. " + ChatColor.DARK_AQUA
								+ "(" + duration + "ms)");
					} else {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You are not allowed to reload AfterLife's configuration file.");
					}
					return true;
				}

				if (args[0].equalsIgnoreCase("setrespawn")) {
					if (sender.isOp() || sender.hasPermission("afterlife.setrespawn")) {
						if (Config.seperateSpawn()) {
							// The sender must be a player, so the console is refused. The new
							// location applies in memory at once, and ghostSpawnSet is left as it
							// was.
							if (!(sender instanceof Player)) {
								sender.sendMessage(ChatColor.DARK_RED
										+ "You have to be in game to set a spawnpoint.");
								return true;
							}
							final Player player = (Player) sender;
							ghostSpawn = player.getLocation();
							this.getConfig().set("ghosts.seperateSpawn.X",
									ghostSpawn.getX());
							this.getConfig().set("ghosts.seperateSpawn.Y",
									ghostSpawn.getY());
							this.getConfig().set("ghosts.seperateSpawn.Z",
									ghostSpawn.getZ());
							this.getConfig().set("ghosts.seperateSpawn.Yaw",
									ghostSpawn.getYaw());
							this.getConfig().set("ghosts.seperateSpawn.Pitch",
									ghostSpawn.getPitch());
							this.getConfig().set("ghosts.seperateSpawn.World",
									ghostSpawn.getWorld().getName());
							// Saving writes the six keys, so the next onEnable or reload rebuilds
							// the same spawn from config.
							this.saveConfig();
							sender.sendMessage(ChatColor.GOLD + "Ghost spawnpoint set!");
							sender.sendMessage(ChatColor.GOLD
									+ "Please reload AfterLife for the changes to take effect.");
							return true;
						} else {
							sender.sendMessage(ChatColor.GOLD
									+ "A seperate respawn point for ghosts has been disabled in the config.");
							sender.sendMessage(ChatColor.GOLD
									+ "Please enable this feature in the configuration file first.");
							return false;
						}
					} else {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You are not allowed to set the ghost respawn point for AfterLife.");
						return false;
					}
				}

				if (args[0].equalsIgnoreCase("sethumanspawn")) {
					if (sender.isOp() || sender.hasPermission("afterlife.sethumanspawn")) {
						if (Config.seperateHumanSpawn()) {
							if (!(sender instanceof Player)) {
								sender.sendMessage(ChatColor.DARK_RED
										+ "You have to be in game to set a spawnpoint.");
								return true;
							}
							final Player player = (Player) sender;
							// Same flow as setrespawn: the console is refused, humanSpawn is
							// replaced in memory, its keys are written and saved, and
							// humanSpawnSet is left as it was.
							humanSpawn = player.getLocation();
							this.getConfig().set("ghosts.seperateHumanSpawn.X",
									humanSpawn.getX());
							this.getConfig().set("ghosts.seperateHumanSpawn.Y",
									humanSpawn.getY());
							this.getConfig().set("ghosts.seperateHumanSpawn.Z",
									humanSpawn.getZ());
							this.getConfig().set("ghosts.seperateHumanSpawn.Yaw",
									humanSpawn.getYaw());
							this.getConfig().set("ghosts.seperateHumanSpawn.Pitch",
									humanSpawn.getPitch());
							this.getConfig().set("ghosts.seperateHumanSpawn.World",
									humanSpawn.getWorld().getName());
							this.saveConfig();
							sender.sendMessage(ChatColor.GOLD + "Human spawnpoint set!");
							sender.sendMessage(ChatColor.GOLD
									+ "Please reload AfterLife for the changes to take effect.");
							return true;
						} else {
							sender.sendMessage(ChatColor.GOLD
									+ "A seperate respawn point for ghosts becoming humans has been disabled in the config.");
							sender.sendMessage(ChatColor.GOLD
									+ "Please enable this feature in the configuration file first.");
							return false;
						}
					} else {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You are not allowed to set the ghost respawn point for AfterLife.");
						return false;
					}
				}

				if (args[0].equalsIgnoreCase("report")) {
					if (sender.isOp() || sender.hasPermission("afterlife.report")) {
						long startTime = System.currentTimeMillis();
						sender.sendMessage(ChatColor.GOLD
								+ "-=-=-=-=-=-After Life-=-=-=-=-=-");
						// Report.main returns the text shown as the response and logged; the
						// measured time covers that call and the header line.
						String response = Report.main();
						sender.sendMessage(ChatColor.AQUA + "Response: "
								+ ChatColor.DARK_AQUA + response);
						long endTime = System.currentTimeMillis();
						long duration = endTime - startTime;
						sender.sendMessage(ChatColor.DARK_RED
								+ "That file will magically disappear 1 hour from now.");
						sender.sendMessage(ChatColor.AQUA
								+ "Report created and uploaded. " + ChatColor.GRAY + "("
								+ duration + "ms)");
						sender.sendMessage(ChatColor.GOLD + "-=-=-=-=-=-{ v"
								+ pdfFile.getVersion() + " }-=-=-=-=-=-");
						Bukkit.getLogger().info(sender.getName()
								+ " has generated a plugin report.");
						Bukkit.getLogger().info(
								"It took " + duration
										+ "ms, and has been uploaded at " + response
										+ " for 1 hour.");
					} else {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You are not allowed to peform debug actions on AfterLife.");
					}
					return true;

				}
				// With one argument, ghost and human only print usage or the permission error; the
				// actual change needs the two-argument form.
				if (args[0].equalsIgnoreCase("ghost")) {
					if (sender.isOp() || sender.hasPermission("afterlife.setghost")) {
						sender.sendMessage(ChatColor.DARK_RED + "Incorrect Command Usage!" + ChatColor.GOLD + " /afterlife ghost <PlayerName>");
						return true;
					} else {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You are not allowed to force players to become ghosts.");
						return true;
				}
				}
				if (args[0].equalsIgnoreCase("human")) {
					if (sender.isOp() || sender.hasPermission("afterlife.sethuman")) {
						sender.sendMessage(ChatColor.DARK_RED + "Incorrect Command Usage!" + ChatColor.GOLD + " /afterlife human <PlayerName>");
						return true;
					} else {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You are not allowed to force players to become humans.");
						return true;
				}
			}
			if (args[0].equalsIgnoreCase("enable")) {
				if (sender.isOp() || sender.hasPermission("afterlife.toggle")) {
					// Only the stored flag changes and is saved at once; this method does not
					// unregister listeners or stop the timer.
					this.getConfig().set("pluginEnabled", true);
					this.saveConfig();
					sender.sendMessage(ChatColor.GOLD
							+ "AfterLife has been enabled by " + sender.getName());
					Bukkit.getLogger().info(
							sender.getName() + " has enabled AfterLife!");
					return true;
				} else {
					sender.sendMessage(ChatColor.DARK_RED
							+ "You are not allowed to enable AfterLife.");
					return true;
				}
			}
			if (args[0].equalsIgnoreCase("disable")) {
				if (sender.isOp() || sender.hasPermission("afterlife.toggle")) {
					this.getConfig().set("pluginEnabled", false);
					this.saveConfig();
					sender.sendMessage(ChatColor.GOLD
							+ "AfterLife has been disabled by " + sender.getName());
					Bukkit.getLogger().info(
							sender.getName() + " has disabled AfterLife!");
					return true;
				} else {
					sender.sendMessage(ChatColor.DARK_RED
							+ "You are not allowed to disable AfterLife.");
					return true;
				}
			}
			// Reached for any single argument not matched above.
			sender.sendMessage(ChatColor.DARK_RED + "Unknown Command!");
			return false;
		}

		if (args.length == 2) {
			if (args[0].equalsIgnoreCase("ghost")) {
				if (sender.isOp() || sender.hasPermission("afterlife.setghost")) {
					// getPlayer returns null when nobody matches, and contains(null) is false, so
					// an unknown name gets the not-online reply.
					final List<Player> onlinePlayers = Arrays.asList(Bukkit
							.getServer().getOnlinePlayers());
					if (onlinePlayers.contains(Bukkit.getPlayer(args[1]))) {
						final Player player = Bukkit.getPlayer(args[1]);
						// A player who is already a ghost is refused, so forceGhost never runs for
						// a current ghost from this command.
						if (ghosts.contains(player.getName())) {
							sender.sendMessage(ChatColor.DARK_RED + "Error! "
									+ ChatColor.GOLD + "The player " + args[1]
									+ " cannot be turned into a ghost because they are currently a ghost!");
						} else {
							Bukkit.getLogger().info(
									sender.getName() + " forced "
											+ player.getName()
											+ " to become a ghost!");
							// forceGhost looks the player up again by the resolved full name.
							forceGhost(player.getName());
						}
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "Error! "
								+ ChatColor.GOLD + "The player " + args[1]
								+ " isn't online!");
					}
					return true;
				} else {
					sender.sendMessage(ChatColor.DARK_RED
							+ "You are not allowed to force players to become ghosts.");
					return true;
				}
			}
			if (args[0].equalsIgnoreCase("human")) {
				if (sender.isOp() || sender.hasPermission("afterlife.sethuman")) {
					final List<Player> onlinePlayers = Arrays.asList(Bukkit
							.getServer().getOnlinePlayers());
					if (onlinePlayers.contains(Bukkit.getPlayer(args[1]))) {
						final Player player = Bukkit.getPlayer(args[1]);
						// Only current ghosts can be turned back; becomeHuman reads their stored
						// location for its teleport cases.
						if (ghosts.contains(player.getName())) {
							Bukkit.getLogger().info(
									sender.getName() + " forced "
											+ player.getName()
											+ " to become a human!");
							becomeHuman(player.getName());

						} else {
							sender.sendMessage(ChatColor.DARK_RED + "Error! "
									+ ChatColor.GOLD + "The player " + args[1]
									+ " cannot be turned into a human because they are not a ghost!");
							return true;

						}
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "Error! "
								+ ChatColor.GOLD + "The player " + args[1]
								+ " isn't online!");
						return true;
					}

					return true;
				} else {
					sender.sendMessage(ChatColor.DARK_RED
							+ "You are not allowed to force players to become humans.");
					return true;
				}

			}
			// Any other two-argument form ends here.
			sender.sendMessage(ChatColor.DARK_RED + "Unknown Command!");
			return false;
		}
		}

		// Reached for other command names and for three or more arguments.
		return false;
	}

}
