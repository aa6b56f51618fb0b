// Stand-in (stubs/) for the Bukkit API's Command: a command that a plug-in's plugin.yml declares.
package org.bukkit.command;

public class Command {
	private final String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
