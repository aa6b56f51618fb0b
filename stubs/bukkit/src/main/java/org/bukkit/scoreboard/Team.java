// Stand-in (stubs/) for the Bukkit API's Team.
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;

public class Team {
	private final String name;
	private final Set<String> players = new HashSet<String>();
	private boolean canSeeFriendlyInvisibles;

	Team(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Unlike Bukkit, this doesn't take the player off another team first.
	 */
	public void addPlayer(Player player) {
		players.add(player.getName());
	}

	public boolean hasPlayer(Player player) {
		return players.contains(player.getName());
	}

	public boolean canSeeFriendlyInvisibles() {
		return canSeeFriendlyInvisibles;
	}

	public void setCanSeeFriendlyInvisibles(boolean enabled) {
		canSeeFriendlyInvisibles = enabled;
	}
}
