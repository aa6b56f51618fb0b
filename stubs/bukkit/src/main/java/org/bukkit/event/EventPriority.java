// Stand-in (stubs/) for the Bukkit API's EventPriority: handlers are called from LOWEST to HIGHEST.
package org.bukkit.event;

public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGHEST
}
