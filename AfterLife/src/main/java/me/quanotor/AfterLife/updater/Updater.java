package me.quanotor.AfterLife.updater;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bukkit.plugin.Plugin;
import org.w3c.dom.Element;

/**
 * Asks the project-files service for the newest file of a project, then either compares its
 * version with the running one or downloads it into the server's update folder. The work is done
 * in the constructor, so getResult() answers at once.
 *
 * The service is at the address in the system property afterlife.updater.url; it answers
 * /projects/[slug]/files.xml with the project's files, newest first, each with its name, size in
 * bytes and download address.
 */
public class Updater {

	public enum UpdateType {
		/** Only checks whether the newest file is a newer version. */
		NO_DOWNLOAD,
		/** Downloads the newest file, whatever its version. */
		NO_VERSION_CHECK
	}

	public enum UpdateResult {
		SUCCESS, NO_UPDATE, FAIL_DOWNLOAD, FAIL_DBO, UPDATE_AVAILABLE
	}

	private UpdateResult result;
	private String versionName;
	private long fileSize;

	public Updater(Plugin plugin, String slug, File file, UpdateType type,
			boolean announce) {
		final String downloadLink;
		try {
			final Element newest = (Element) DocumentBuilderFactory.newInstance()
					.newDocumentBuilder()
					.parse(System.getProperty("afterlife.updater.url", "https://dev.bukkit.org")
							+ "/projects/" + slug + "/files.xml")
					.getElementsByTagName("file").item(0);
			versionName = newest.getElementsByTagName("name").item(0).getTextContent();
			fileSize = Long.parseLong(newest.getElementsByTagName("size").item(0).getTextContent());
			downloadLink = newest.getElementsByTagName("url").item(0).getTextContent();
		} catch (Exception e) {
			if (announce) {
				plugin.getLogger().info("Could not read the project's files: " + e);
			}
			result = UpdateResult.FAIL_DBO;
			return;
		}
		if (type == UpdateType.NO_DOWNLOAD) {
			result = isNewer(versionName.substring(versionName.lastIndexOf('v') + 1),
					plugin.getDescription().getVersion()) ? UpdateResult.UPDATE_AVAILABLE
					: UpdateResult.NO_UPDATE;
			return;
		}
		final File updateFolder = new File(plugin.getDataFolder().getParentFile(), "update");
		if (announce) {
			plugin.getLogger().info("Downloading " + versionName + " (" + fileSize + " bytes) into " + updateFolder);
		}
		try (InputStream in = new URL(downloadLink).openStream()) {
			updateFolder.mkdirs();
			Files.copy(in, new File(updateFolder, file.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			result = UpdateResult.SUCCESS;
		} catch (Exception e) {
			result = UpdateResult.FAIL_DOWNLOAD;
		}
		if (announce) {
			plugin.getLogger().info("Download " + (result == UpdateResult.SUCCESS ? "finished." : "failed."));
		}
	}

	/**
	 * Dotted numbers, compared part by part: 1.10 is newer than 1.9, and 1.2.0 is the same as
	 * 1.2. A part counts by its leading digits, so 3-beta counts as 3.
	 */
	private static boolean isNewer(String remote, String local) {
		final String[] remoteParts = remote.split("\\.");
		final String[] localParts = local.split("\\.");
		for (int i = 0; i < Math.max(remoteParts.length, localParts.length); i++) {
			final long remotePart = i < remoteParts.length ? number(remoteParts[i]) : 0;
			final long localPart = i < localParts.length ? number(localParts[i]) : 0;
			if (remotePart != localPart) {
				return remotePart > localPart;
			}
		}
		return false;
	}

	private static long number(String part) {
		final String digits = part.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	public UpdateResult getResult() {
		return result;
	}

	public String getLatestVersionString() {
		return versionName;
	}

	public long getFileSize() {
		return fileSize;
	}

}
