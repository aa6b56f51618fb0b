package me.quanotor.AfterLife.Runnable;

import java.util.ArrayList;
import java.util.Date;

import me.quanotor.AfterLife.Main;

/**
 * Scheduled by Main.onEnable every 40 ticks: every ghost whose end time in Main.ghostsTime has
 * passed is turned back into a human.
 */
public class ghostsCheck implements Runnable {

	@Override
	public void run() {
		long currentTime = new Date().getTime();
		// A copy, because becomeHuman takes the name out of Main.ghosts.
		for (String playerName : new ArrayList<String>(Main.ghosts)) {
			if (Main.ghostsTime.get(playerName) <= currentTime) {
				Main.becomeHuman(playerName);
			}
		}
	}

}
