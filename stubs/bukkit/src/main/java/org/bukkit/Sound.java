// Stand-in (stubs/) for the old Bukkit API's Sound.
package org.bukkit;

public enum Sound {
	BREATH
}
