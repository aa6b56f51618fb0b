/*
 * Checks the update check and download, the debug report and the usage statistics against the
 * local web services that start points the system properties at. release drops a file into the
 * folder that the project-files service lists. Its name carries the version, and its length sets
 * the size reported to the plugin.
 */
package me.quanotor.AfterLife;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The update check and download, the debug report and the usage statistics, through the stand-in web services. */
class ServicesTest extends ServerTest {

	private Path release(String name, int size) throws Exception {
		// The file holds size zero bytes, so only its name and length matter.
		return Files.write(files().resolve(name), new byte[size]);
	}

	@Test
	void enableFindsANewerUpdate() throws Exception {
		// Version 1.3 is newer than the running 1.2, so enabling reports an update of 1234 bytes.
		release("AfterLife v1.3.jar", 1234);
		final String enabled = start("");
		assertTrue(enabled.contains("There is a new update available!"));
		assertTrue(enabled.contains("Latest Version: 1.3"));
		assertTrue(enabled.contains("File size: 1234"));
		assertTrue(run("afterlife version").contains("An new update is available: AfterLife v1.3 (1234 bytes)"));
		// An operator who joins is told about the update once wait 100 has passed.
		assertTrue(run("join Op op", "wait 100").contains("[to Op] An new update is available: AfterLife v1.3 (1234 bytes)"));
	}

	@Test
	void versionsCompareAsDottedNumbers() throws Exception {
		// Versions are compared part by part: 10 is greater than 2, so 1.10 is newer than 1.2.
		release("AfterLife v1.10.jar", 1);
		assertTrue(start("").contains("There is a new update available!"));
		stop();
		Files.delete(files().resolve("AfterLife v1.10.jar"));
		// 1.2.0 compares as equal to 1.2, because a missing part counts as 0, so there is no
		// update.
		release("AfterLife v1.2.0.jar", 1);
		assertTrue(start("").contains("You have the latest version of AfterLife. (Yay)"));
	}

	@Test
	void updateCheckingOffWarns() throws Exception {
		assertTrue(start("updateCheck: false\n").contains("WARNING: You have disabled update checking in the configuration file!"));
		assertTrue(run("join Op op", "wait 100").contains("[to Op] You have update checking disabled for After Life!"));
	}

	@Test
	void updateDownloadsTheNewestFile() throws Exception {
		final Path newest = release("AfterLife v1.3.jar", 4321);
		start("updateCheck: false\n");
		// afterlife update downloads even with update checking off, and whatever version the
		// newest file has.
		assertTrue(run("afterlife update").contains("[to CONSOLE] Awesome! New update downloaded!"));
		// The download is saved under update/ with the name of the running jar, AfterLife.jar, and
		// not with the release's own name.
		assertArrayEquals(Files.readAllBytes(newest), Files.readAllBytes(plugins().resolve("update/AfterLife.jar")));
		assertTrue(run("join Alice", "command Alice /afterlife update").contains("You are not allowed to force AfterLife to update."));
		web.stop();
		// Once the services are stopped, the download fails and that message is printed.
		assertTrue(run("afterlife update").contains("Oh noes! Failed to connect to dev.bukkit.org"));
	}

	@Test
	void reportIsUploadedWithTheGhosts() throws Exception {
		start("");
		final String reported = run("join Bob", "die Bob", "afterlife report");
		// The report's address is the rest of the line after Response: plus its following space,
		// which together are 10 characters.
		final String address = reported.substring(reported.indexOf("Response: ") + 10).lines().findFirst().get();
		try (InputStream in = new URL(address).openStream()) {
			final String report = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// With a lifespan of 300, the seconds left a moment after death are 299 or 298, and
			// both start with 29.
			assertTrue(report.contains("Bob: 29"), report);
			assertTrue(report.contains("lifespan: 300"));
		}
		web.stop();
		// A failed upload is still printed after Response:, as Report's failure text.
		assertTrue(run("afterlife report").contains("Response: Upload failed"));
		assertTrue(run("command Bob /afterlife report").contains("[to Bob] You are not allowed to peform debug actions on AfterLife."));
	}

	@Test
	void statsArePostedWithTheGraphs() throws Exception {
		start("");
		// wait 130 runs past the first stats post, which the Metrics timer sends after 100 ticks.
		final String posted = run("wait 130");
		// Each key is the graph's name, a dot, then the plotter's name. The values are 1 and the
		// lifespan of 300.
		assertTrue(posted.contains("[stats] /stats/AfterLife {Auto Update Enabled.Auto Update Enabled=1, Ghosts Lifespan.Ghosts Lifespan=300"), posted);
		assertTrue(posted.contains("plugin=AfterLife, server=stand-in (Bukkit API stand-in), version=1.2}"));
	}

}
