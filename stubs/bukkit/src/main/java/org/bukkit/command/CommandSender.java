// Stand-in (stubs/) for the Bukkit API's CommandSender.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean isOp();

	boolean hasPermission(String permission);

	String getName();
}
