// Stand-in (stubs/) for the Bukkit API's PotionEffect.
package org.bukkit.potion;

/**
 * Bukkit's PotionEffect also has getDuration and getAmplifier; this stub doesn't.
 */
public class PotionEffect {
	private final PotionEffectType type;
	private final int duration;
	private final int amplifier;

	public PotionEffect(PotionEffectType type, int duration, int amplifier) {
		this.type = type;
		this.duration = duration;
		this.amplifier = amplifier;
	}

	public PotionEffectType getType() {
		return type;
	}

	@Override
	public String toString() {
		return type + " " + (amplifier + 1) + (duration == Integer.MAX_VALUE ? " endless" : " for " + duration + " ticks");
	}
}
