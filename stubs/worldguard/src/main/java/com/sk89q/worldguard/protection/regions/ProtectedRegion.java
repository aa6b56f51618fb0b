// Stand-in (stubs/) for WorldGuard's ProtectedRegion: a box between two corners.
package com.sk89q.worldguard.protection.regions;

public class ProtectedRegion {
	private final String id;
	private final double[] corners;

	/** corners: x1 y1 z1 x2 y2 z2. */
	public ProtectedRegion(String id, double[] corners) {
		this.id = id;
		this.corners = corners;
	}

	public String getId() {
		return id;
	}

	public boolean contains(double x, double y, double z) {
		double[] point = { x, y, z };
		for (int i = 0; i < 3; i++) {
			if (point[i] < Math.min(corners[i], corners[i + 3]) || point[i] > Math.max(corners[i], corners[i + 3])) {
				return false;
			}
		}
		return true;
	}
}
