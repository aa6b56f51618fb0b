// Stand-in (stubs/) for the Bukkit API's Player: what is sent to the player and where it is sent
// is printed; visibility, potion effects, flight, fire and granted permissions are kept.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends Entity implements CommandSender {
	private final Server server;
	private final Set<String> hidden = new HashSet<String>();
	private final Set<String> permissions = new HashSet<String>();
	private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<PotionEffectType, PotionEffect>();
	private boolean op;
	private boolean allowFlight;
	private int fireTicks;

	public Player(Server server, String name, Location location) {
		super(name, location);
		this.server = server;
	}

	public void sendMessage(String message) {
		server.print("[to " + getName() + "] " + message);
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/** Only the permissions granted by the stand-in server's perm line. */
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	/** Stand-in host use: grants a permission. */
	public void grant(String permission) {
		permissions.add(permission);
	}

	/**
	 * Always succeeds here, while Bukkit returns false when the teleport is cancelled.
	 */
	public boolean teleport(Location location) {
		server.print("[teleport] " + getName() + " to " + location);
		this.location = location.clone();
		return true;
	}

	public void hidePlayer(Player player) {
		hidden.add(player.getName());
	}

	public void showPlayer(Player player) {
		hidden.remove(player.getName());
	}

	public boolean canSee(Player player) {
		return !hidden.contains(player.getName());
	}

	public boolean addPotionEffect(PotionEffect effect) {
		effects.put(effect.getType(), effect);
		return true;
	}

	public void removePotionEffect(PotionEffectType type) {
		effects.remove(type);
	}

	public boolean hasPotionEffect(PotionEffectType type) {
		return effects.containsKey(type);
	}

	public Collection<PotionEffect> getActivePotionEffects() {
		return new ArrayList<PotionEffect>(effects.values());
	}

	public boolean getAllowFlight() {
		return allowFlight;
	}

	public void setAllowFlight(boolean flight) {
		allowFlight = flight;
	}

	public int getFireTicks() {
		return fireTicks;
	}

	public void setFireTicks(int ticks) {
		fireTicks = ticks;
	}
}
