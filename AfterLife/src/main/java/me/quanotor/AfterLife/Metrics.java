package me.quanotor.AfterLife;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Usage statistics: once started, posts the plugin's name and version, the server's version, the
 * number of online players and each graph's plotter values to the stats service, a few seconds
 * after start and then every ten minutes. The service is at the address in the system property
 * afterlife.metrics.url, followed by the plugin's name.
 */
public class Metrics {

	private final Plugin plugin;
	private final URL url;
	private final List<Graph> graphs = new ArrayList<Graph>();

	public Metrics(Plugin plugin) throws IOException {
		this.plugin = plugin;
		url = new URL(System.getProperty("afterlife.metrics.url", "https://report.mcstats.org/plugin/")
				+ URLEncoder.encode(plugin.getDescription().getName(), "UTF-8"));
	}

	public Graph createGraph(String name) {
		final Graph graph = new Graph(name);
		graphs.add(graph);
		return graph;
	}

	public void start() {
		// 100 ticks is 5 seconds, 12000 ticks is 10 minutes.
		Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, new Runnable() {
			@Override
			public void run() {
				try {
					post();
				} catch (IOException e) {
					plugin.getLogger().info("Could not send stats to Metrics: " + e);
				}
			}
		}, 100L, 12000L);
	}

	private void post() throws IOException {
		final StringBuilder data = new StringBuilder("plugin=" + encode(plugin.getDescription().getName())
				+ "&version=" + encode(plugin.getDescription().getVersion())
				+ "&server=" + encode(Bukkit.getServer().getVersion())
				+ "&players=" + Bukkit.getServer().getOnlinePlayers().length);
		for (Graph graph : graphs) {
			for (Plotter plotter : graph.plotters) {
				// Each plotter's value is read now, so it follows config changes.
				data.append('&').append(encode(graph.name + "." + plotter.name)).append('=')
						.append(plotter.getValue());
			}
		}
		final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(data.toString().getBytes(StandardCharsets.UTF_8));
		}
		if (connection.getResponseCode() != 200) {
			throw new IOException("the stats service answered " + connection.getResponseCode());
		}
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	public static class Graph {

		private final String name;
		private final List<Plotter> plotters = new ArrayList<Plotter>();

		private Graph(String name) {
			this.name = name;
		}

		public void addPlotter(Plotter plotter) {
			plotters.add(plotter);
		}

	}

	public abstract static class Plotter {

		private final String name;

		public Plotter(String name) {
			this.name = name;
		}

		public abstract int getValue();

	}

}
