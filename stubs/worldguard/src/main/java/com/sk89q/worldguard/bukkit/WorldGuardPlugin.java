// Stand-in (stubs/) for the WorldGuard plug-in: box-shaped regions per world, read at enable from
// plugins/WorldGuard/regions.yml, one line a region: "id world x1 y1 z1 x2 y2 z2" (two corners).
package com.sk89q.worldguard.bukkit;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class WorldGuardPlugin extends JavaPlugin {
	private final Map<String, RegionManager> managers = new HashMap<String, RegionManager>();

	@Override
	public void onEnable() {
		for (String line : YamlConfiguration.loadConfiguration(new File(getDataFolder(), "regions.yml")).getStringList("regions")) {
			String[] words = line.trim().split(" +");
			double[] corners = new double[6];
			for (int i = 0; i < 6; i++) {
				corners[i] = Double.parseDouble(words[i + 2]);
			}
			managers.computeIfAbsent(words[1], world -> new RegionManager()).addRegion(new ProtectedRegion(words[0], corners));
			getLogger().info("Region " + words[0] + " in " + words[1]);
		}
	}

	public RegionManager getRegionManager(World world) {
		return managers.computeIfAbsent(world.getName(), name -> new RegionManager());
	}
}
