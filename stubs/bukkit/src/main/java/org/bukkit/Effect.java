// Stand-in (stubs/) for the Bukkit API's Effect.
package org.bukkit;

public enum Effect {
	ENDER_SIGNAL
}
