// Stand-in (stubs/) for the Bukkit API's BukkitScheduler: the stand-in server calls tick() 20
// times a second; tasks due then run on the server's thread, or on their own for async ones.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final Server server;
	private final List<BukkitTask> tasks = new ArrayList<BukkitTask>();
	private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "Scheduler async");
		thread.setDaemon(true);
		return thread;
	});
	private long tick;

	public BukkitScheduler(Server server) {
		this.server = server;
	}

	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
		return add(new BukkitTask(task, tick + Math.max(1, delay), -1, false));
	}

	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		return add(new BukkitTask(task, tick + Math.max(1, delay), Math.max(1, period), false));
	}

	public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
		return add(new BukkitTask(task, tick + Math.max(1, delay), Math.max(1, period), true));
	}

	private synchronized BukkitTask add(BukkitTask task) {
		tasks.add(task);
		return task;
	}

	/** Stand-in host use: one server tick. */
	public void tick() {
		List<BukkitTask> due = new ArrayList<BukkitTask>();
		synchronized (this) {
			tick++;
			for (BukkitTask task : new ArrayList<BukkitTask>(tasks)) {
				if (task.nextTick <= tick) {
					if (task.period < 0) {
						tasks.remove(task);
					}
					due.add(task);
					task.nextTick += task.period;
				}
			}
		}
		for (BukkitTask task : due) {
			if (task.async) {
				async.execute(() -> run(task));
			} else {
				run(task);
			}
		}
	}

	private void run(BukkitTask task) {
		try {
			task.task.run();
		} catch (RuntimeException e) {
			server.getLogger().warning("Task " + task.task.getClass().getName() + " threw " + e);
		}
	}

	/** Stand-in host use: the server stops, and so do its tasks. */
	public synchronized void shutdown() {
		tasks.clear();
		async.shutdownNow();
	}
}
