package me.quanotor.AfterLife;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * See-through ghosts, for when they are not fully vanished: every player is on one team of the
 * main scoreboard whose members see invisible team-mates as see-through, and a ghost is made
 * invisible. Dying and respawning take potion effects away, so a repeating task gives the
 * invisibility back to every online ghost that has lost it.
 */
public class GhostManager {

	private final Team ghostTeam;
	private final Set<String> ghosts = new HashSet<String>();

	public GhostManager(Plugin plugin) {
		final Scoreboard board = Bukkit.getScoreboardManager().getMainScoreboard();
		// The team outlives a reload of the plugin, so it is taken over when it is there.
		if (board.getTeam("ghosts") == null) {
			board.registerNewTeam("ghosts");
		}
		ghostTeam = board.getTeam("ghosts");
		ghostTeam.setCanSeeFriendlyInvisibles(true);
		Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
			@Override
			public void run() {
				for (final Player player : Bukkit.getServer().getOnlinePlayers()) {
					if (ghosts.contains(player.getName())
							&& !player.hasPotionEffect(PotionEffectType.INVISIBILITY)) {
						setGhost(player, true);
					}
				}
			}
		}, 20L, 20L);
	}

	public void addPlayer(Player player) {
		ghostTeam.addPlayer(player);
	}

	/**
	 * A ghost joins the team and is invisible until setGhost(player, false), which takes the
	 * invisibility away and leaves the player on the team.
	 */
	public void setGhost(Player player, boolean isGhost) {
		if (isGhost) {
			ghosts.add(player.getName());
			addPlayer(player);
			player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY,
					Integer.MAX_VALUE, 15));
		} else {
			ghosts.remove(player.getName());
			player.removePotionEffect(PotionEffectType.INVISIBILITY);
		}
	}

}
