// Stand-in (stubs/) for the Bukkit API's Event. Every stand-in event can be cancelled, so the
// stand-in server can tell whether an action went through.
package org.bukkit.event;

public abstract class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
