// Stand-in (stubs/) for the host server that loads Bukkit plug-ins: it loads the jars in
// plugins/, ticks 20 times a second, and is driven by console lines: a console command as on a real
// server, or one line per action of a stand-in player (see the README). It prints what it does.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.LockSupport;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Team;

public class StandInServer {
	private final File folder;
	private final Server server;
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final BlockingQueue<Runnable> pending = new LinkedBlockingQueue<Runnable>();
	private volatile boolean running = true;
	private long tick;

	public StandInServer(File folder, PrintStream out) {
		this.folder = folder;
		server = new Server(out);
		Bukkit.setServer(server);
	}

	/** Starts the server in the folder given (else this one) and reads console lines from standard input. */
	public static void main(String[] args) throws Exception {
		StandInServer host = new StandInServer(new File(args.length > 0 ? args[0] : "."), System.out);
		host.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while (host.running && (line = in.readLine()) != null) {
			host.line(line);
		}
		host.line("stop");
	}

	/** Loads and enables the plug-ins in plugins/, then starts ticking. */
	public void start() throws Exception {
		File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		Arrays.sort(jars);
		URL[] urls = new URL[jars.length];
		for (int i = 0; i < jars.length; i++) {
			urls[i] = jars[i].toURI().toURL();
		}
		// One class loader for all plug-ins, so that one plug-in sees another's classes.
		URLClassLoader loader = new URLClassLoader(urls, getClass().getClassLoader());
		// Jars load and enable in file-name order, whereas a Bukkit server orders plug-ins by
		// their depend and softdepend entries.
		for (File jar : jars) {
			PluginDescriptionFile description;
			try (JarFile file = new JarFile(jar)) {
				description = new PluginDescriptionFile(file.getInputStream(file.getEntry("plugin.yml")));
			}
			JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
					.getDeclaredConstructor().newInstance();
			plugin.init(server, description, new File(jar.getParentFile(), description.getName()), jar);
			server.getPluginManager().addPlugin(plugin);
		}
		for (Plugin plugin : server.getPluginManager().getPlugins()) {
			server.getLogger().info("Enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
			// A Bukkit server catches any Throwable from onEnable; here other errors end start().
			try {
				plugin.onEnable();
			} catch (RuntimeException | LinkageError e) {
				server.getLogger().severe("Error occurred while enabling " + plugin.getDescription().getName() + ": " + e);
			}
		}
		new Thread(this::loop, "Server thread").start();
	}

	private void loop() {
		long next = System.nanoTime();
		while (running) {
			for (Runnable action = pending.poll(); action != null; action = pending.poll()) {
				action.run();
			}
			server.getScheduler().tick();
			synchronized (this) {
				tick++;
				notifyAll();
			}
			next += 50_000_000L;
			LockSupport.parkNanos(next - System.nanoTime());
		}
	}

	/** Carries out one console line on the server's thread and returns when it is done. */
	public void line(String line) throws InterruptedException {
		String[] words = line.trim().split(" +");
		if (!running || words[0].isEmpty()) {
			return;
		}
		if (words[0].equals("wait")) {
			synchronized (this) {
				for (long until = tick + Long.parseLong(words[1]); tick < until;) {
					wait();
				}
			}
			return;
		}
		FutureTask<Void> action = new FutureTask<Void>(() -> act(words, line.trim()), null);
		pending.add(action);
		try {
			action.get();
		} catch (ExecutionException e) {
			server.print("[stand-in] could not do '" + line + "': " + e.getCause());
		}
	}

	private void act(String[] words, String line) {
		if (words[0].equals("stop")) {
			for (Plugin plugin : server.getPluginManager().getPlugins()) {
				server.getLogger().info("Disabling " + plugin.getDescription().getName());
				// An exception from onDisable ends the stop here and leaves the server running,
				// whereas a Bukkit server logs it and goes on.
				plugin.onDisable();
			}
			server.getScheduler().shutdown();
			running = false;
			return;
		}
		if (words[0].equals("join")) {
			Player player = players.computeIfAbsent(words[1],
					name -> new Player(server, name, server.getWorld("world").getSpawnLocation()));
			player.setOp(words.length > 2 && words[2].equals("op"));
			server.setOnline(player, true);
			fire(new PlayerJoinEvent(player), words[1] + " joins");
			return;
		}
		Player player = words.length > 1 ? players.get(words[1]) : null;
		String[] parts = line.split(" +", 3);
		String rest = parts.length > 2 ? parts[2] : "";
		switch (words[0]) {
		case "quit" -> {
			fire(new PlayerQuitEvent(player), words[1] + " quits");
			server.setOnline(player, false);
		}
		case "die" -> fire(new PlayerDeathEvent(player), words[1] + " dies");
		case "respawn" -> {
			PlayerRespawnEvent event = new PlayerRespawnEvent(player, server.getWorld("world").getSpawnLocation());
			fire(event, words[1] + " respawns");
			player.teleport(event.getRespawnLocation());
		}
		case "move" -> {
			player.setLocation(new Location(player.getWorld(), Double.parseDouble(words[2]),
					Double.parseDouble(words[3]), Double.parseDouble(words[4])));
			server.print("[move] " + words[1] + " is at " + player.getLocation());
		}
		case "chat" -> {
			// The chat event runs on the server's thread here, whereas a Bukkit server fires it
			// off that thread for player chat. Only the typed text is printed, not the event's
			// format or message.
			if (fire(new AsyncPlayerChatEvent(player, rest), words[1] + " chats")) {
				server.print("<" + words[1] + "> " + rest);
			}
		}
		case "command" -> {
			if (fire(new PlayerCommandPreprocessEvent(player, rest), words[1] + " types " + rest)) {
				// The typed text is dispatched whatever the handlers did, while a Bukkit server
				// dispatches the event's message once its handlers have run.
				server.dispatchCommand(player, rest.substring(1));
			}
		}
		case "break" -> fire(new BlockBreakEvent(player), words[1] + " breaks a block");
		case "place" -> fire(new BlockPlaceEvent(player), words[1] + " places a block");
		case "drop" -> fire(new PlayerDropItemEvent(player), words[1] + " drops an item");
		case "pickup" -> fire(new PlayerPickupItemEvent(player), words[1] + " picks up an item");
		case "click" -> fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK,
				new Block(Material.valueOf(words[2].toUpperCase()))), words[1] + " right-clicks a " + words[2]);
		case "hit" -> {
			Entity target = players.containsKey(words[2]) ? players.get(words[2]) : new Entity(words[2], player.getLocation());
			fire(new EntityDamageByEntityEvent(player, target, 1), words[1] + " hits " + words[2]);
		}
		case "damage" -> {
			if (rest.equals("fire")) {
				player.setFireTicks(100);
			}
			fire(new EntityDamageEvent(player, 1), words[1] + " takes " + (rest.isEmpty() ? "damage" : rest + " damage"));
		}
		case "target" -> fire(new EntityTargetEvent(new Entity(rest.isEmpty() ? "zombie" : rest, player.getLocation()), player),
				"a mob targets " + words[1]);
		case "sneak" -> fire(new PlayerToggleSneakEvent(player, true), words[1] + " sneaks");
		case "perm" -> {
			player.grant(words[2]);
			server.print("[perm] " + words[1] + " has " + words[2]);
		}
		case "look" -> look(player);
		default -> server.dispatchCommand(server.getConsoleSender(), line);
		}
	}

	/** Calls the event's handlers; true when it went through. */
	private boolean fire(Event event, String what) {
		server.getPluginManager().callEvent(event);
		server.print("[event] " + what + ": " + (event.isCancelled() ? "cancelled" : "went through"));
		return !event.isCancelled();
	}

	private void look(Player player) {
		StringBuilder seenBy = new StringBuilder();
		for (Player other : server.getOnlinePlayers()) {
			if (other != player && other.canSee(player)) {
				seenBy.append(' ').append(other.getName());
			}
		}
		Team team = server.getScoreboardManager().getMainScoreboard().getPlayerTeam(player);
		server.print("[look] " + player.getName() + " at " + player.getLocation() + "; effects: " + player.getActivePotionEffects()
				+ "; seen by:" + seenBy + "; flight: " + player.getAllowFlight() + "; fire ticks: " + player.getFireTicks()
				+ "; team: " + (team == null ? "none" : team.getName()
						+ (team.canSeeFriendlyInvisibles() ? " (sees invisible team-mates)" : "")));
	}
}
