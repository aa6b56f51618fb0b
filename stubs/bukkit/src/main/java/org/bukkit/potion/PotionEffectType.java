// Stand-in (stubs/) for the old Bukkit API's PotionEffectType: the effects the plug-in gives.
package org.bukkit.potion;

public enum PotionEffectType {
	BLINDNESS, SLOW, JUMP, NIGHT_VISION, INVISIBILITY
}
