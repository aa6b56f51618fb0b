/*
 * Tests what a ghost may do. The config text passed to start switches individual rules on or off,
 * and each action run on the server prints whether it was cancelled or went through. The tests
 * also cover the command filter for ghosts and the WorldGuard regions read from regions.yml, where
 * a death spares the player.
 */
package me.quanotor.AfterLife;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** What a ghost may do: the rules in config.yml, blocked commands and WorldGuard bypass regions. */
class RulesTest extends ServerTest {

	@Test
	void ghostRulesDenyWhatTheConfigDenies() throws Exception {
		// Only chat is denied explicitly. Every other denial below comes from the defaults.
		start("ghosts:\n  allow:\n    chat: false\n");
		final String denied = run("join Bob", "join Alice", "die Bob", "break Bob", "place Bob", "drop Bob", "pickup Bob",
				"click Bob chest", "click Bob furnace", "click Bob burning_furnace", "click Bob ender_chest", "chat Bob boo",
				"hit Bob Alice", "hit Bob zombie", "damage Bob fire", "target Bob", "sneak Bob", "look Bob");
		for (String action : new String[] { "breaks a block", "places a block", "drops an item", "picks up an item",
				"right-clicks a chest", "right-clicks a furnace", "right-clicks a burning_furnace", "right-clicks a ender_chest",
				"chats", "hits Alice", "hits zombie", "takes fire damage", "a mob targets Bob" }) {
			// Each listed action must print cancelled, and the action name is the failure message.
			assertTrue(denied.contains(action + ": cancelled"), action);
		}
		assertTrue(denied.contains("[to Bob] You cannot open ender chests when you are a ghost!"));
		assertTrue(denied.contains("[to Bob] You cannot PvP when you are a ghost!"));
		assertTrue(denied.contains("[to Bob] You cannot hit mobs when you are a ghost!"));
		assertTrue(denied.contains("[world] sound BREATH"));
		// Denied fire damage also leaves the ghost with zero fire ticks.
		assertTrue(denied.contains("fire ticks: 0"));
		// The cancelled chat message never shows up as a chat line.
		assertFalse(denied.contains("<Bob> boo"));
		// Alice is no ghost, so the same action goes through for her.
		assertTrue(run("break Alice").contains("Alice breaks a block: went through"));
	}

	@Test
	void ghostRulesAllowWhatTheConfigAllows() throws Exception {
		start("ghosts:\n  pickupitems: true\n  noDamage: false\n  allow:\n    breakBlocks: true\n    openChests: true\n"
				+ "    PvP: true\n    killMobs: true\n");
		final String allowed = run("join Bob", "join Alice", "die Bob", "break Bob", "pickup Bob", "click Bob chest",
				"hit Bob Alice", "hit Bob zombie", "damage Bob", "click Bob workbench");
		for (String action : new String[] { "breaks a block", "picks up an item", "right-clicks a chest", "hits Alice",
				"hits zombie", "takes damage", "right-clicks a workbench" }) {
			assertTrue(allowed.contains(action + ": went through"), action);
		}
	}

	@Test
	void ghostCommandsAreBlockedButForTheAllowedList() throws Exception {
		start("");
		// With the default config, /spawn is blocked for a ghost but /msg is not. Alice, who is
		// human, is not filtered at all.
		final String typed = run("join Bob", "join Alice", "die Bob", "command Bob /spawn", "command Bob /msg Alice hi",
				"command Alice /spawn");
		assertTrue(typed.contains("Bob tried to send a command as a ghost!"));
		assertTrue(typed.contains("Bob types /spawn: cancelled"));
		assertTrue(typed.contains("Bob types /msg Alice hi: went through"));
		assertTrue(typed.contains("Alice types /spawn: went through"));
	}

	@Test
	void worldGuardBypassRegionSparesTheDead() throws Exception {
		start("WorldGuard:\n  enable: true\n");
		// Bob dies where he joined, inside a bypass region. Alice dies at 100 64 100, outside any
		// region.
		final String died = run("join Bob", "join Alice", "move Alice 100 64 100", "die Bob", "die Alice");
		assertTrue(died.contains("Bob died in a AfterLife bypass region, so they didn't turn into a ghost."));
		assertTrue(died.contains("[to Alice] [After Life] You died and became a ghost."));
		// The same without the bypass permission being checked at all.
		final Path config = plugins().resolve("AfterLife/config.yml");
		Files.writeString(config, Files.readString(config).replace("enableBypassPermission: true", "enableBypassPermission: false"));
		// With the permission check off, the region alone still spares Carol, while Dave at 100 64
		// 100 still becomes a ghost.
		final String again = run("afterlife reload", "join Carol", "join Dave", "move Dave 100 64 100", "die Carol", "die Dave");
		assertTrue(again.contains("Carol died in a AfterLife bypass region, so they didn't turn into a ghost."));
		assertTrue(again.contains("[to Dave] [After Life] You died and became a ghost."));
	}

}
