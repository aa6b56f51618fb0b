package me.quanotor.AfterLife;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import standin.StandInServer;
import standin.WebServices;

/**
 * Starts the stand-in server as stubs/start.sh does: a server folder with the built AfterLife jar
 * and the stand-in WorldGuard in plugins/, beside the stand-in web services.
 */
abstract class ServerTest {

	@TempDir
	Path folder;
	final ByteArrayOutputStream output = new ByteArrayOutputStream();
	final PrintStream out = new PrintStream(output, true, StandardCharsets.UTF_8);
	WebServices web;
	StandInServer server;

	/** The folder whose files the stand-in project-files service lists. */
	Path files() throws Exception {
		return Files.createDirectories(folder.resolve("files"));
	}

	Path plugins() {
		return folder.resolve("plugins");
	}

	/** Starts with this text as plugins/AfterLife/config.yml, the rest coming from the defaults. */
	String start(String config) throws Exception {
		Files.createDirectories(plugins().resolve("AfterLife"));
		Files.createDirectories(plugins().resolve("WorldGuard"));
		Files.copy(Path.of("target/AfterLife.jar"), plugins().resolve("AfterLife.jar"), REPLACE_EXISTING);
		Files.copy(Path.of(WorldGuardPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
				plugins().resolve("WorldGuard.jar"), REPLACE_EXISTING);
		Files.copy(Path.of("../stubs/worldguard/regions.yml"), plugins().resolve("WorldGuard/regions.yml"), REPLACE_EXISTING);
		Files.writeString(plugins().resolve("AfterLife/config.yml"), config);
		web = new WebServices(0, files().toFile(), out);
		System.setProperty("afterlife.updater.url", web.getAddress());
		System.setProperty("afterlife.paste.url", web.getAddress() + "/paste");
		System.setProperty("afterlife.metrics.url", web.getAddress() + "/stats/");
		final int mark = text().length();
		server = new StandInServer(folder.toFile(), out);
		server.start();
		return text().substring(mark);
	}

	/** Console lines, and what the server printed while it carried them out. */
	String run(String... lines) throws Exception {
		final int mark = text().length();
		for (String line : lines) {
			server.line(line);
		}
		return text().substring(mark);
	}

	String text() {
		return output.toString(StandardCharsets.UTF_8);
	}

	@AfterEach
	void stop() throws Exception {
		if (server != null) {
			server.line("stop");
			web.stop();
		}
	}

}
