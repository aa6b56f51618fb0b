// Stand-in (stubs/) for the Bukkit API's BukkitTask: one scheduled task of the stand-in scheduler.
package org.bukkit.scheduler;

public class BukkitTask {
	final Runnable task;
	final long period;
	final boolean async;
	long nextTick;

	BukkitTask(Runnable task, long nextTick, long period, boolean async) {
		this.task = task;
		this.nextTick = nextTick;
		this.period = period;
		this.async = async;
	}
}
