// Stand-in (stubs/) for the Bukkit API's World: the effects that a plug-in sets off are printed.
package org.bukkit;

public class World {
	private final Server server;
	private final String name;

	public World(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Always gives 0, 64, 0, while Bukkit returns the world's own spawn point.
	 */
	public Location getSpawnLocation() {
		return new Location(this, 0, 64, 0);
	}

	public void strikeLightningEffect(Location location) {
		server.print("[world] lightning effect at " + location);
	}

	public void playEffect(Location location, Effect effect, int data) {
		server.print("[world] effect " + effect + " at " + location);
	}

	public boolean createExplosion(Location location, float power, boolean setFire) {
		server.print("[world] explosion of power " + power + " at " + location);
		return true;
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		server.print("[world] sound " + sound + " at " + location);
	}
}
