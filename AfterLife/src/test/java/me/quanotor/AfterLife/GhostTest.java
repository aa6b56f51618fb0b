/*
 * Follows one ghost from death to its end: the files written on enable, hidden ghosts, the bypass,
 * respawn points, the lifespan running out, quitting and rejoining, see-through ghosts and server
 * stop. Each assertion reads the output of one run call. A look line reports a player's effects,
 * who sees them, their flight and their team. Some tests change config.yml on disk and then reload
 * it before the next step.
 */
package me.quanotor.AfterLife;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** A ghost's life: enable, death, respawn, the end of its lifespan, quit and join, stop. */
class GhostTest extends ServerTest {

	@Test
	void enableWritesConfigAndMessages() throws Exception {
		// The first enable writes config.yml with a lifespan of 300 and also writes messages.yml.
		assertTrue(start("").contains("AfterLife v1.2 has been enabled."));
		assertTrue(Files.readString(plugins().resolve("AfterLife/config.yml")).contains("lifespan: 300"));
		assertTrue(Files.readString(plugins().resolve("AfterLife/messages.yml")).contains("becomeGhost:"));
	}

	@Test
	void deathMakesAHiddenGhost() throws Exception {
		// Ghost custom commands are switched on, so dying runs a /say from the console.
		start("ghosts:\n  customCommands:\n    enable: true\n");
		final String died = run("join Bob", "join Alice", "die Bob", "wait 6", "look Bob");
		assertTrue(died.contains("[to Bob] [After Life] You died and became a ghost."));
		assertTrue(died.contains("[command] CONSOLE: /say Bob has become a ghost!"));
		assertTrue(died.contains("[world] lightning effect at world 0.0 64.0 0.0"));
		// A ghost that has died but not yet respawned carries no effects and cannot fly. The
		// effects only appear after the respawn in the later tests.
		assertTrue(died.contains("effects: []; seen by:; flight: false"), died);
		// A newcomer does not see the ghost either.
		assertTrue(run("join Carol", "look Bob").contains("seen by:;"));
	}

	@Test
	void bypassPermissionOrDisabledPluginSparesTheDead() throws Exception {
		start("");
		// Holding afterlife.bypass keeps Bob human when he dies.
		assertTrue(run("join Bob", "perm Bob afterlife.bypass", "die Bob")
				.contains("Bob had the permission [afterlife.bypass], so they didn't turn into a ghost."));
		// While the plugin is disabled, Alice stays visible to Bob after dying. The disable is
		// also saved to config.yml, as pluginEnabled false.
		assertTrue(run("afterlife disable", "join Alice", "die Alice", "look Alice").contains("seen by: Bob;"));
		assertTrue(Files.readString(plugins().resolve("AfterLife/config.yml")).contains("pluginEnabled: false"));
	}

	@Test
	void ghostRespawnsWhereItDiedWithGhostEffects() throws Exception {
		start("");
		// Bob dies at 5 64 5 and respawns at that same spot.
		final String respawned = run("join Bob", "move Bob 5 64 5", "die Bob", "respawn Bob", "wait 6", "look Bob");
		assertTrue(respawned.contains("[teleport] Bob to world 5.0 64.0 5.0"));
		assertTrue(respawned.contains("effects: [SLOW 2 endless, JUMP 5 endless, NIGHT_VISION 5 endless]"), respawned);
	}

	@Test
	void ghostRespawnsAtTheGhostSpawnOnceSet() throws Exception {
		// A separate ghost spawn that is switched on but never set only warns on respawn.
		start("ghosts:\n  seperateSpawn:\n    enable: true\n");
		assertTrue(run("join Bob op", "die Bob", "respawn Bob")
				.contains("WARNING: You have enabled seperate spawns for AfterLife, but never set one!"));
		assertTrue(run("join Alice op", "move Alice 20 70 20", "command Alice /afterlife setrespawn")
				.contains("[to Alice] Ghost spawnpoint set!"));
		// The spawn counts once the config is reloaded.
		assertTrue(run("afterlife reload", "move Alice 1 64 1", "die Alice", "respawn Alice")
				.contains("[teleport] Alice to world 20.0 70.0 20.0"));
		// setrespawn also saves the world's name next to the coordinates.
		assertTrue(Files.readString(plugins().resolve("AfterLife/config.yml")).contains("World: world"));
	}

	@Test
	void ghostTurnsHumanWhenItsLifespanEnds() throws Exception {
		// The lifespan of 2 is in force when Bob dies. It is raised to 600 only after his death.
		start("ghosts:\n  lifespan: 2\nhumans:\n  customCommands:\n    enable: true\n");
		run("join Bob", "join Alice", "move Bob 5 64 5", "die Bob", "respawn Bob", "move Bob 50 64 50");
		final Path config = plugins().resolve("AfterLife/config.yml");
		Files.writeString(config, Files.readString(config).replace("lifespan: 2", "lifespan: 600"));
		assertTrue(run("afterlife reload").contains("Config file loaded from disk."));
		// Bob still turns human during wait 90, so his end time stays the one set from the
		// lifespan in force at his death. Alice died after the reload, under the lifespan of 600,
		// so she is still a ghost.
		final String ended = run("die Alice", "wait 90", "look Bob", "wait 6");
		assertTrue(ended.contains("[to Bob] [After Life] You are human again!"));
		// Bob is sent back to 5 64 5, where he died, and not left at 50 64 50, where he stood.
		assertTrue(ended.contains("[teleport] Bob to world 5.0 64.0 5.0"));
		assertTrue(ended.contains("[command] CONSOLE: /say Bob is human again!"));
		assertTrue(ended.contains("[world] effect ENDER_SIGNAL at world 5.0 64.0 5.0"));
		assertTrue(ended.contains("effects: []; seen by: Alice;"), ended);
		assertFalse(ended.contains("Alice has been turned back"));
	}

	@Test
	void ghostWhoQuitsIsAGhostAgainOnRejoinWithTheTimeLeft() throws Exception {
		// The lifespan of 4 is short enough for the time left to run out inside the later wait
		// 120.
		start("ghosts:\n  lifespan: 4\n");
		run("join Bob", "join Alice", "die Bob", "wait 20");
		final String quit = run("quit Bob");
		// Quitting ends the ghost state at once and tells the player why.
		assertTrue(quit.contains("[to Bob] You have been turned back to a human because you left."));
		assertTrue(quit.contains("Player Bob has been turned back in to human!"));
		// Away for longer than the ghost had left: the time left still runs from the rejoin.
		final String rejoined = run("wait 70", "join Bob", "wait 6", "look Bob");
		assertTrue(rejoined.contains("Bob has joined the game and still has some ghost time left!"));
		// On rejoin Bob is hidden again, because he still had ghost time left.
		assertTrue(rejoined.contains("seen by:;"), rejoined);
		assertTrue(run("wait 120").contains("Player Bob has been turned back in to human!"));
	}

	@Test
	void seeThroughGhostsWithFlight() throws Exception {
		// fullVanish false switches to the see-through team ghosts, and fly true lets ghosts fly.
		start("ghosts:\n  fullVanish: false\n  allow:\n    fly: true\n");
		final String ghost = run("join Bob", "join Alice", "die Bob", "look Bob");
		// The ghost is invisible but still listed as seen by Alice. The INVISIBILITY 16 shown
		// comes from the amplifier 15 that GhostManager.setGhost passes. The team line shows the
		// setting for seeing invisible team-mates.
		assertTrue(ghost.contains("effects: [INVISIBILITY 16 endless]; seen by: Alice; flight: true"), ghost);
		assertTrue(ghost.contains("team: ghosts (sees invisible team-mates)"));
		// Respawning strips the invisibility. GhostManager's timer runs every 20 ticks, so by wait
		// 40 it has given the invisibility back.
		final String respawned = run("respawn Bob", "wait 40", "look Bob");
		assertTrue(respawned.contains("INVISIBILITY 16 endless") && respawned.contains("SLOW 2 endless"), respawned);
		// Turning human removes the invisibility and the flight.
		assertTrue(run("afterlife human Bob", "wait 40", "look Bob").contains("effects: []; seen by: Alice; flight: false"));
		// Carol was never a ghost but still joins the ghosts team, because every player is put on
		// it.
		assertTrue(run("join Carol", "look Carol").contains("team: ghosts"));
	}

	@Test
	void stopShowsEveryoneAndSendsGhostsBack() throws Exception {
		start("ghosts:\n  allow:\n    fly: true\n");
		// The stop at the end of this run disables the plugin while Bob is a ghost standing away
		// from where he died.
		final String stopped = run("join Bob", "join Alice", "move Bob 5 64 5", "die Bob", "respawn Bob", "wait 6",
				"move Bob 50 64 50", "stop");
		assertTrue(stopped.contains("[broadcast] All ghosts were forced visible by a reload!"));
		assertTrue(stopped.contains("[teleport] Bob to world 5.0 64.0 5.0"));
		// After the stop, the players are read straight from the server, so the checks do not
		// depend on any printed text.
		final Player bob = Bukkit.getServer().getPlayerExact("Bob");
		assertTrue(Bukkit.getServer().getPlayerExact("Alice").canSee(bob));
		assertEquals(0, bob.getActivePotionEffects().size());
		assertFalse(bob.getAllowFlight());
	}

}
