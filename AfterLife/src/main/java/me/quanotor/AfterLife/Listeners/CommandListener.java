/*
 * Cancels commands sent by players whose name is in Main.ghosts while Config.blockCommands() is
 * enabled, unless the command's first word is in Config.blockCommandsAllowed().
 */
package me.quanotor.AfterLife.Listeners;

import me.quanotor.AfterLife.Config;
import me.quanotor.AfterLife.Main;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandListener implements Listener  {

	/**
	 * LOWEST priority runs this before other handlers of the event.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onCommand(PlayerCommandPreprocessEvent e) {
		
		Player player = e.getPlayer();
		
		if(Main.ghosts.contains(player.getName())){
		
		if (Config.blockCommands()){
		
			Bukkit.getLogger().info("-->"+e.getMessage());
			// The message keeps its leading slash, so "/spawn home" reduces to "/spawn"; allowed
			// entries must include the slash to match.
			String command = e.getMessage();
			if(command.contains(" ")){
				
				String[] parts = command.split(" ");
				
				command = parts[0];
				
			}
		
		if(!Config.blockCommandsAllowed().contains(command)){
			e.setCancelled(true);
			Bukkit.getLogger().info(player.getName()+" tried to send a command as a ghost!");
		}
		
		
		
		}
		
		
	}
}
}
