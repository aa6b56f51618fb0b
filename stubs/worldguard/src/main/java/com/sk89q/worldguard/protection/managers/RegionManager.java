// Stand-in (stubs/) for WorldGuard's RegionManager: the regions of one world.
package com.sk89q.worldguard.protection.managers;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class RegionManager {
	private final List<ProtectedRegion> regions = new ArrayList<ProtectedRegion>();

	public void addRegion(ProtectedRegion region) {
		regions.add(region);
	}

	/**
	 * Regions come in the order they were added, whereas WorldGuard sorts them by priority.
	 */
	public ApplicableRegionSet getApplicableRegions(Location location) {
		List<ProtectedRegion> applicable = new ArrayList<ProtectedRegion>();
		for (ProtectedRegion region : regions) {
			if (region.contains(location.getX(), location.getY(), location.getZ())) {
				applicable.add(region);
			}
		}
		return new ApplicableRegionSet(applicable);
	}
}
