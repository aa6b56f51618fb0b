// Stand-in (stubs/) for the Bukkit API's Material: a few blocks to right-click.
package org.bukkit;

public enum Material {
	CHEST, FURNACE, BURNING_FURNACE, ENDER_CHEST, WORKBENCH
}
