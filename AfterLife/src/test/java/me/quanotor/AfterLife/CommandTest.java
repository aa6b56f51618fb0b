/*
 * Drives /afterlife from the console and from players, and checks the printed lines for the help
 * text, forced ghosts and humans, permission refusals, enable and disable, and the human spawn.
 * Each test first calls start with some config text. Each run call then feeds console lines and
 * returns only what those lines printed, so an assertion never matches output from an earlier
 * step.
 */
package me.quanotor.AfterLife;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** /afterlife: help, forcing ghosts and humans, spawns, enable and disable, refusals. */
class CommandTest extends ServerTest {

	@Test
	void afterlifeAloneShowsTheHelp() throws Exception {
		// An empty config.yml leaves every setting at its default.
		start("");
		final String help = run("afterlife");
		assertTrue(help.contains("[to CONSOLE] /afterlife ghost <Player> Forces a player to become a ghost."));
		assertTrue(help.contains("[to CONSOLE] -=-=-=-=-=-{ v1.2 }-=-=-=-=-=-"));
		// haunt is no subcommand, so the reply is the unknown-command line followed by the usage
		// list.
		final String unknown = run("afterlife haunt");
		assertTrue(unknown.contains("[to CONSOLE] Unknown Command!"));
		assertTrue(unknown.contains("[to CONSOLE] /afterlife [update|version"));
	}

	@Test
	void ghostAndHumanForcePlayers() throws Exception {
		start("");
		// The lowercase partial name bo still picks out Bob, as the forced-ghost line below
		// proves.
		final String ghost = run("join Bob", "join Alice", "afterlife ghost bo", "wait 6", "look Bob");
		assertTrue(ghost.contains("CONSOLE forced Bob to become a ghost!"));
		assertTrue(ghost.contains("[to Bob] [After Life] You died and became a ghost."));
		// With the default full vanish, Bob gets slowness, jump and night vision but no
		// invisibility, and no player is listed as seeing him.
		assertTrue(ghost.contains("effects: [SLOW 2 endless, JUMP 5 endless, NIGHT_VISION 5 endless]; seen by:;"), ghost);
		// Each of these four commands is refused for a different reason: Bob is already a ghost,
		// Alice is not a ghost, Zed is not online, or the player name is missing.
		assertTrue(run("afterlife ghost Bob").contains("The player Bob cannot be turned into a ghost because they are currently a ghost!"));
		assertTrue(run("afterlife human Alice").contains("The player Alice cannot be turned into a human because they are not a ghost!"));
		assertTrue(run("afterlife ghost Zed").contains("The player Zed isn't online!"));
		assertTrue(run("afterlife ghost").contains("Incorrect Command Usage! /afterlife ghost <PlayerName>"));
		final String human = run("afterlife human Bob", "look Bob");
		assertTrue(human.contains("CONSOLE forced Bob to become a human!"));
		// Turning human clears every effect and makes Bob visible to Alice again.
		assertTrue(human.contains("effects: []; seen by: Alice;"), human);
	}

	@Test
	void playersWithoutPermissionAreRefused() throws Exception {
		start("");
		// Alice holds no AfterLife permission, so each of the five commands gets its own refusal
		// message.
		final String refused = run("join Alice", "command Alice /afterlife ghost Alice", "command Alice /afterlife human Alice",
				"command Alice /afterlife reload", "command Alice /afterlife disable", "command Alice /afterlife setrespawn");
		assertTrue(refused.contains("[to Alice] You are not allowed to force players to become ghosts."));
		assertTrue(refused.contains("[to Alice] You are not allowed to force players to become humans."));
		assertTrue(refused.contains("[to Alice] You are not allowed to reload AfterLife's configuration file."));
		assertTrue(refused.contains("[to Alice] You are not allowed to disable AfterLife."));
		assertTrue(refused.contains("[to Alice] You are not allowed to set the ghost respawn point for AfterLife."));
		// Granting only afterlife.setghost is enough for Alice to force herself into a ghost.
		assertTrue(run("perm Alice afterlife.setghost", "command Alice /afterlife ghost Alice").contains("Alice forced Alice to become a ghost!"));
	}

	@Test
	void enableAndDisableSwitchGhostsOnAndOff() throws Exception {
		start("");
		assertTrue(run("afterlife disable").contains("[to CONSOLE] AfterLife has been disabled by CONSOLE"));
		// While the plugin is disabled, a death prints no detection line.
		assertFalse(run("join Bob", "die Bob").contains("detected the death"));
		assertTrue(run("afterlife enable").contains("[to CONSOLE] AfterLife has been enabled by CONSOLE"));
		assertTrue(run("join Alice", "die Alice").contains("AfterLife has detected the death of Alice."));
	}

	@Test
	void humansReturnToTheHumanSpawnOnceSet() throws Exception {
		// The key is spelled seperateHumanSpawn, as in config.yml. Turning it on before any spawn
		// is set gives the warning.
		start("ghosts:\n  seperateHumanSpawn:\n    enable: true\n");
		assertTrue(run("join Bob op", "afterlife ghost Bob", "afterlife human Bob")
				.contains("WARNING: You have enabled seperate human spawns for AfterLife, but never set one!"));
		// sethumanspawn records Bob's current spot, 30 70 30.
		assertTrue(run("move Bob 30 70 30", "command Bob /afterlife sethumanspawn").contains("[to Bob] Human spawnpoint set!"));
		// The human spawn counts once the config is reloaded, and when the plugin is enabled again.
		assertTrue(run("afterlife reload", "move Bob 1 64 1", "afterlife ghost Bob", "afterlife human Bob")
				.contains("[teleport] Bob to world 30.0 70.0 30.0"));
		stop();
		// Restarting from the config.yml saved on disk proves that the human spawn was written
		// there and not only held in memory.
		start(Files.readString(plugins().resolve("AfterLife/config.yml")));
		assertTrue(run("join Bob op", "afterlife ghost Bob", "afterlife human Bob").contains("[teleport] Bob to world 30.0 70.0 30.0"));
		// setrespawn concerns the ghost spawn, which stays off by default, so it is refused here.
		assertTrue(run("command Bob /afterlife setrespawn").contains("A seperate respawn point for ghosts has been disabled in the config."));
	}

}
