package me.quanotor.AfterLife;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * The debug report of /afterlife report, uploaded to the paste service at the address in the
 * system property afterlife.paste.url, to expire after one hour.
 */
public class Report {

	/**
	 * Returns the address of the uploaded report, or a short text that says the upload failed.
	 */
	public static String main() {
		final PluginDescriptionFile pdfFile = Main.plugin.getDescription();
		final StringBuilder report = new StringBuilder("AfterLife debug report\n");
		report.append("Plugin: " + pdfFile.getName() + " v" + pdfFile.getVersion() + "\n");
		report.append("Server: " + Bukkit.getServer().getName() + " " + Bukkit.getServer().getVersion() + "\n");
		report.append("Online players:");
		for (Player player : Bukkit.getServer().getOnlinePlayers()) {
			report.append(" " + player.getName());
		}
		report.append("\nGhosts:\n");
		final long currentTime = new Date().getTime();
		for (String ghost : Main.ghosts) {
			report.append("  " + ghost + ": " + (Main.ghostsTime.get(ghost) - currentTime) / 1000 + " seconds left\n");
		}
		report.append("Config:\n" + Main.plugin.getConfig().saveToString());
		try {
			final HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(
					"afterlife.paste.url", "https://pastebin.com/api/api_post.php")).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(("api_option=paste&api_paste_expire_date=1H&api_paste_code="
						+ URLEncoder.encode(report.toString(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			}
		} catch (IOException e) {
			return "Upload failed: " + e;
		}
	}

}
