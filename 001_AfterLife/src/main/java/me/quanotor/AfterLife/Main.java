/*
 * Runs a ghost mode for players on a Bukkit server. A ghost is hidden from non-ghosts and is
 * tracked by name in three shared static collections: the `ghosts` list, the location where the
 * player became a ghost, and an expiry time in epoch milliseconds. `onEnable` wires everything up
 * in order: listeners, a repeating task, messages.yml, config defaults, an optional update check,
 * metrics graphs and the two configurable spawn points. `becomeGhost` and `forceGhost` fill the
 * collections and call `hidePlayer`, while `becomeHuman` empties them and calls `showPlayer`. Both
 * visibility methods decide per viewer by reading `ghosts`, so the list must be updated before
 * they are called. `onCommand` handles the `/afterlife` subcommands, and `onDisable` makes
 * everyone visible again and clears all ghost state.
 */
package me.quanotor.AfterLife;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.quanotor.AfterLife.Listeners.CommandListener;
import me.quanotor.AfterLife.Listeners.PlayerListener;
import me.quanotor.AfterLife.Runnable.ghostsCheck;
import me.quanotor.AfterLife.updater.Updater;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Plugin entry point. Its state is static, so it is reachable without holding a Main instance, and
 * it lives as long as the class is loaded.
 */
public class Main extends JavaPlugin{

	/**
	 * Assigned only in `onEnable`. Every static method here calls through it, so they only work
	 * after the plugin has been enabled.
	 */
	public static JavaPlugin plugin;
	/**
	 * Player name mapped to the location recorded when that player became a ghost. `becomeHuman`
	 * and `onDisable` teleport the player back to it, and `becomeHuman` removes the entry only
	 * after that teleport.
	 */
	public static HashMap<String, Location> ghostsLocation = new HashMap<String, Location>();
	/**
	 * Player name mapped to the absolute time, in epoch milliseconds, when the ghost's lifespan
	 * ends. With a lifespan of 60, a ghost created at time T gets T + 60000.
	 */
	public static HashMap<String, Long> ghostsTime = new HashMap<String, Long>();
	/**
	 * Membership here decides every visibility choice in `showPlayer`, `hidePlayer` and
	 * `updateGhost`. Being a List, it keeps duplicates, and `remove` drops only one occurrence per
	 * call. The ghost subcommand checks `contains` before adding a name.
	 */
	public static List<String> ghosts = new ArrayList<String>();
	/**
	 * Handle returned by the scheduler for the repeating task started in `onEnable`.
	 */
	public static BukkitTask ghostsCheck;	
	public static int updateAllVisible;
	
	
	//Updater Variables
	public static Updater.UpdateResult update;
	/**
	 * Filled only when the startup check returns `UPDATE_AVAILABLE`. Otherwise `name` stays empty,
	 * `size` stays 0 and `version` stays null. The version subcommand prints `name` and `size`.
	 */
	public static String name = "";
	public static String version; 
	public static long size = 0;

    //Seperate Spawn Variables
    public static boolean ghostSpawnSet = true;
    /**
     * Each flag is cleared when the config has no World key for its spawn. `becomeHuman` falls
     * back to the death location when `humanSpawnSet` is false.
     */
    public static boolean humanSpawnSet = true;
    
    /**
     * Stays null until `reloadMessageConfig` first runs. `getMessageConfig` relies on that null to
     * load it lazily.
     */
    static FileConfiguration message = null; //Messages.yml
    static File messageFile = null;
    
    /**
     * Built when the class loads, using the world named "world" and Y -200. `onEnable` and the
     * reload subcommand overwrite the coordinates, and overwrite the world only when one is
     * configured.
     */
    public static Location ghostSpawn = new Location(Bukkit.getWorld("world"), 0, -200, 0); //Temporary location
    /**
     * The setrespawn and sethumanspawn subcommands replace these objects with the player's own
     * location rather than mutating them.
     */
    public static Location humanSpawn = new Location(Bukkit.getWorld("world"), 0, -200, 0); //Temporary location

 	
    @Override
    public void onEnable()
    {
    	// The description supplies the name and version for the log and for the help footer.
    	PluginDescriptionFile pdfFile = this.getDescription();
        Bukkit.getLogger().info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
        Bukkit.getLogger().info(pdfFile.getName() + " v" + pdfFile.getVersion() + " has been enabled.");

    	// Must come before the next two lines because they call through `plugin`. It must also
    	// precede any listener or timer callback that reaches the static ghost methods.
    	plugin = this;
        plugin.getServer().getPluginManager().registerEvents(new PlayerListener(), this);
        plugin.getServer().getPluginManager().registerEvents(new CommandListener(), this);

        //Ghost Checking Runnable
	    Runnable ghostsCheckTask = new ghostsCheck();
	    // First run after 40 ticks, then every 40 ticks. At the nominal 20 ticks per second that
	    // is every 2 seconds.
	    ghostsCheck = Bukkit.getServer().getScheduler().runTaskTimer(plugin, ghostsCheckTask, 40L, 40L); 
	    
	    Bukkit.getLogger().info("Loading messages.yml...");
	    // `getMessageConfig` loads only if nothing is loaded yet, then `reloadMessageConfig` reads
	    // the file again. `saveMessageConfig` copies the jar's file only when none exists on disk.
	    // On a first run the disk file is therefore absent while loading, and every value comes
	    // from the jar defaults attached by `setDefaults`.
	    getMessageConfig();
	    reloadMessageConfig();
	    saveMessageConfig();
	    Bukkit.getLogger().info("Loaded messages.yml.");
	    
        //Config
	    getConfig().options().copyDefaults(true);
        // With `copyDefaults` enabled just above, saving writes any keys missing from config.yml
        // using the jar's defaults.
        saveConfig();

        //Updater
        long startTime = System.currentTimeMillis();	
	    
	    Bukkit.getLogger().info("Checking for update from BukkitDev...");
	    
	    // When `Config.Update()` is false no request is made, `update` stays null and only the
	    // warning is logged.
	    if(Config.Update()){
	    	
		    // The result is kept in the static `update` field so the version subcommand can report
		    // it later. It is never refreshed after startup.
		    Updater updater = new Updater(plugin, "after-life",this.getFile(), Updater.UpdateType.NO_DOWNLOAD, false); // Go get the update, but don't download
		    this.update = updater.getResult();
		    
		    // Only `UPDATE_AVAILABLE` and `NO_UPDATE` produce a log line. Any other result passes
		    // silently.
		    if(update == Updater.UpdateResult.UPDATE_AVAILABLE){
		    	this.name = updater.getLatestVersionString();
		    	this.size = updater.getFileSize();
		    	// For "AfterLife v1.4.2" the last 'v' sits before "1.4.2", which is what is kept.
		    	// A string with no 'v' gives lastIndexOf -1, so substring(0) keeps the whole
		    	// string.
		    	this.version = updater.getLatestVersionString().substring(updater.getLatestVersionString().lastIndexOf('v') + 1);	//Keep only the part after the last 'v'
		    	
		    	Bukkit.getLogger().info("There is a new update available!");
		    	Bukkit.getLogger().info("File name: " + this.name);
		    	Bukkit.getLogger().info("Latest Version: " + this.version);
		    	Bukkit.getLogger().info("File size: " +  this.size);
		    	
		    }
		    else if(updater.getResult() == Updater.UpdateResult.NO_UPDATE){
		    	Bukkit.getLogger().info("You have the latest version of AfterLife. (Yay)");
		    }
		    	    
	    }
	    else{
	    	Bukkit.getLogger().info("WARNING: You have disabled update checking in the configuration file!");
	    	Bukkit.getLogger().info("This could be preventing you from downloading an important update.");		    	
	    }
	    
	    long endTime = System.currentTimeMillis();
	    // Measures from before the config check to after the result was logged, including the time
	    // spent constructing the updater.
	    long duration = endTime - startTime;
	    Bukkit.getLogger().info("-Update Check Time: " + duration + "ms-");
	    Bukkit.getLogger().info("");
	    
	    //Metrics Check
    	try {
    	    // Only an IOException from constructing or starting Metrics is caught. It ends the
    	    // whole block, so no graph is registered.
    	    final Metrics metrics = new Metrics(plugin);
    	    Metrics.Graph graph = metrics.createGraph("Auto Update Enabled");

    	    graph.addPlotter(new Metrics.Plotter("Auto Update Enabled") {
                @Override
                public int getValue() {
                	
                	// Reports 1 when update checking is enabled and 0 otherwise, read fresh each
                	// time the plotter is asked.
                	if(Config.Update()){
                		return 1;
                	}
                	else{
                		return 0;
                	}
                   
                }

            });
    	    Metrics.Graph graph2 = metrics.createGraph("Ghosts Lifespan");
    	    graph2.addPlotter(new Metrics.Plotter("Ghosts Lifespan") {
                @Override
                public int getValue() {
                    // The long lifespan is narrowed to int. A value above Integer.MAX_VALUE keeps
                    // only its low 32 bits and can turn negative.
                    return (int) Config.ghostLifespan().longValue();
                }

            });    	    
    	    

    	    metrics.start();
    	    Bukkit.getLogger().info("Successfully connected to Metrics.");
    	    
    	}
    	catch(IOException e) {
		    Bukkit.getLogger().info("Failed to submit stats to Metrics. :(");
    	}
    	
	    Bukkit.getLogger().info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
	    
        //Seperate Spawn Checks
         ghostSpawnSet = true;
         
         // A key missing from the config reads as 0.0, so an unset spawn ends up at 0, 0, 0 with
         // yaw and pitch 0.
         ghostSpawn.setX(getConfig().getDouble("ghosts.seperateSpawn.X"));
         ghostSpawn.setY(getConfig().getDouble("ghosts.seperateSpawn.Y"));
         ghostSpawn.setZ(getConfig().getDouble("ghosts.seperateSpawn.Z"));
         ghostSpawn.setYaw((float) getConfig().getDouble("ghosts.seperateSpawn.Yaw"));
         ghostSpawn.setPitch((float) getConfig().getDouble("ghosts.seperateSpawn.Pitch"));

         // The flag only records whether the World key exists. A name that matches no loaded world
         // still leaves it true, with whatever `getWorld` returned.
         if(getConfig().getString("ghosts.seperateSpawn.World") != null){	//Check if a world is configured

        	 ghostSpawn.setWorld(getServer().getWorld(getConfig().getString("ghosts.seperateSpawn.World")));	//Set world
        	 	
         }
         else{ //No world configured
        	ghostSpawnSet = false;	//Spawn point not set!
         }
    	 
         //Seperate Spawn (For ghosts becoming human again) Checks
         humanSpawnSet = true;
         
         // Same reading as the ghost spawn, under the seperateHumanSpawn keys.
         humanSpawn.setX(getConfig().getDouble("ghosts.seperateHumanSpawn.X"));
         humanSpawn.setY(getConfig().getDouble("ghosts.seperateHumanSpawn.Y"));
         humanSpawn.setZ(getConfig().getDouble("ghosts.seperateHumanSpawn.Z"));
         humanSpawn.setYaw((float) getConfig().getDouble("ghosts.seperateHumanSpawn.Yaw"));
         humanSpawn.setPitch((float) getConfig().getDouble("ghosts.seperateHumanSpawn.Pitch"));
 
         // As above, only an absent World key clears `humanSpawnSet`.
         if(getConfig().getString("ghosts.seperateHumanSpawn.World") != null){	//Check if a world is configured
        	 	humanSpawn.setWorld(getServer().getWorld(getConfig().getString("ghosts.seperateHumanSpawn.World")));	//Set world
         }
          else{ //No world configured
         	humanSpawnSet = false;	//Spawn point not set!
          }
	    
    }  
   
    
    /**
     * Turns an online player into a ghost. It records the death location, adds the name to
     * `ghosts`, hides the player, sets the expiry time, runs the configured console commands,
     * schedules effects 5 ticks later and sends the message. Any exception, such as the null from
     * `getPlayerExact` for a name that is not online, lands in the catch. Entries already written
     * before a failure stay in the collections.
     */
    public static void becomeGhost(String playerName) {
    	

    	try{    		
	    	// Needs the exact online name. `forceGhost` uses `Bukkit.getPlayer` instead.
	    	Player player = plugin.getServer().getPlayerExact(playerName);
	    	ghostsLocation.put(player.getName(), player.getLocation());
			// `hidePlayer` reads `ghosts` for every online player, including this one, so the name
			// is added first.
			ghosts.add(player.getName());
	
	    	//Send Ghost
	    	hidePlayer(player.getName());

			long currentTime = new Date().getTime();
			currentTime += Config.ghostLifespan() * 1000L;	//Lifespan time in ms
			// With a lifespan of 300, a ghost made at T expires at T + 300000 ms.
			ghostsTime.put(player.getName(), currentTime);
			
			//Dispatch Commands
			if(Config.ghostsSendCommands()){
				// The list is re-read from Config on each pass. Every entry runs as the console,
				// with each "%username%" replaced, so "heal %username%" for Steve becomes "heal
				// Steve".
				for(int x = 0; Config.ghostsSendCommandsList().size() > x; x++){

					Bukkit.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), Config.ghostsSendCommandsList().get(x).replace("%username%", player.getName()));
				}
			}

			
			//Effects [5 Ticks Later]
			Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
				
				@Override
				public void run() {

					//Lightning Effect
					if(Config.toGhostLightning()){
						// Each effect reads the player's location when the task fires, not the
						// recorded death location, so movement during the 5 ticks moves the
						// effect.
						World world = player.getWorld();
						world.strikeLightningEffect(player.getLocation());
					}
					
					//Ender Effect
					if(Config.toGhostEnder()){
						World world = player.getWorld();
						world.playEffect(player.getLocation(), Effect.ENDER_SIGNAL, 1);
					}
					
					//Explosion Effect
					if(Config.toGhostExplosion()){
						World world = player.getWorld();
						// Power 0 with setFire false.
						world.createExplosion(player.getLocation(), 0F, false);
					}
					
				}
			}, 5L); //5 Ticks
			

	    	//Send Message to User (Recepted)
	    	player.sendMessage(ChatColor.translateAlternateColorCodes('&', MessageConfig.becomeGhost()));
    	}
    	catch(Exception ex){
    			// Every exception in the try gets this message, including failures that are not
    			// about the player being offline.
    			plugin.getLogger().info("The player " + playerName + ", isn't online and therefore couldn't be turned in to a ghost! (Is the player a NPC?)");
    	}
    }

    /**
     * Same bookkeeping as `becomeGhost`, but it resolves the player with `Bukkit.getPlayer` and
     * adds potion effects. Here the ghost message is sent from inside the delayed potion task
     * rather than at once. The ghost subcommand calls it after confirming the player is online and
     * not yet a ghost.
     */
    public static void forceGhost(String playerName) {
    	
    	try{
    		// May match a name other than the exact one given. The recorded name is always
    		// `player.getName()`, not the argument.
    		Player player = Bukkit.getPlayer(playerName);
	    	ghostsLocation.put(player.getName(), player.getLocation());
			ghosts.add(player.getName());
	
	    	//Send Ghost
	    	hidePlayer(player.getName());

			long currentTime = new Date().getTime();
			currentTime += Config.ghostLifespan() * 1000L;	//Lifespan time in ms
			ghostsTime.put(player.getName(), currentTime);
			
			//Dispatch Commands
			if(Config.ghostsSendCommands()){
				for(int x = 0; Config.ghostsSendCommandsList().size() > x; x++){
	
					Bukkit.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), Config.ghostsSendCommandsList().get(x).replace("%username%", player.getName()));
				}
			}
					
			//Potion Effects
			Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
				
				@Override
				public void run() {
					//ghost Effects
					if(Config.effectBlindness()){
						// A duration of Integer.MAX_VALUE ticks keeps the effect on until
						// `becomeHuman` or `onDisable` strips all effects. Amplifier 1 is level II
						// and amplifier 4 is level V, since amplifiers count from 0.
						player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1));
					}
					if(Config.effectSlowness()){
						player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, Integer.MAX_VALUE, 1));
					}
					if(Config.effectJump()){
							player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP, Integer.MAX_VALUE, 4));
					}
					if(Config.effectNightVison()){
						player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 4));
					}				
	
					//Send Message to User (Recepted)
			    	player.sendMessage(ChatColor.translateAlternateColorCodes('&', MessageConfig.becomeGhost()));
					
				}
			}, 5L); //5 Ticks
			
			//Effects [5 Ticks Later]
			Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
				
				@Override
				public void run() {
					//Lightning Effect
					if(Config.toGhostLightning()){
						World world = player.getWorld();
						world.strikeLightningEffect(player.getLocation());
					}
					
					//Ender Effect
					if(Config.toGhostEnder()){
						World world = player.getWorld();
						world.playEffect(player.getLocation(), Effect.ENDER_SIGNAL, 1);
					}
					
					//Explosion Effect
					if(Config.toGhostExplosion()){
						World world = player.getWorld();
						world.createExplosion(player.getLocation(), 0F, false);
					}
					
				}
			}, 5L); //5 Ticks
			
		}
		catch(Exception ex){
				// Reached on any exception, with the same offline wording as in `becomeGhost`.
				plugin.getLogger().info("The player " + playerName + ", isn't online and therefore couldn't be turned in to a ghost! (Is the player a NPC?)");
    	}
    	
    	
    }
    
    /**
     * Returns a ghost to human form. The order is: message, teleport, removal from the three
     * collections, console commands, visibility restore, removal of all potion effects and a
     * delayed effect. Nothing catches exceptions here, so the player must be online.
     */
    public static void becomeHuman(String playerName) {
    	// A name with no online match yields null, and the next line then throws a
    	// NullPointerException.
    	Player player = Bukkit.getPlayer(playerName);
    	
    	Bukkit.getLogger().info("Player " + player.getName() + " has been turned back in to human!");
    	
    	//Send Message to User (Recepted)
    	player.sendMessage(ChatColor.translateAlternateColorCodes('&', MessageConfig.returnHuman()));
    	
    	//Check Spawn
    	if(Config.seperateHumanSpawn()){
    		// When a separate human spawn is enabled but was never configured, the warning is
    		// logged and the player goes back to the death location instead.
    		if(!humanSpawnSet){  //(Make sure spawn is set)
    			Bukkit.getLogger().info("WARNING: You have enabled seperate human spawns for AfterLife, but never set one!");
    			Bukkit.getLogger().info("WARNING: Set a spawnpoint for the humans by typing /afterlife sethumanspawn while you're in game.");
    			// Reads `ghostsLocation`, which is why the removals come later in this method.
    			player.teleport(ghostsLocation.get(player.getName()));
    		}
    		else{
    			player.teleport(humanSpawn);
    		}
    	}    	
    	else if(Config.humanTpDeathLoc()){
    		// Reached only when the separate human spawn is disabled. If `humanTpDeathLoc` is also
    		// false, the player stays where they are.
    		player.teleport(ghostsLocation.get(player.getName()));
    	}
    	
    	//Send Human
    	ghosts.remove(player.getName());
    	// Removed after the teleport above has read it.
    	ghostsLocation.remove(player.getName());
    	ghostsTime.remove(player.getName());

		//Dispatch Commands
		if(Config.humanSendCommands()){
			for(int x = 0; Config.humanSendCommandsList().size() > x; x++){
				// Same "%username%" substitution as the ghost commands, using the list of human
				// commands.
				Bukkit.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), Config.humanSendCommandsList().get(x).replace("%username%", player.getName()));
			}
		}

    	// Runs after the name has left `ghosts`, so `showPlayer` treats this player as human.
    	// Other players now see them, and they stop seeing the remaining ghosts.
    	showPlayer(player.getName());
    	
    	//Remove Potion Effects
        for(PotionEffect effect : player.getActivePotionEffects()) {
            // Removes every active effect, including ones that did not come from this plugin.
            player.removePotionEffect(effect.getType());
        }
    	
		//Effects [5 Ticks Later]
		Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
			
			@Override
			public void run() {

				//Lightning Effect
				if(Config.toHumanLightning()){
					// Uses the toHuman effect flags, reading the location when the task fires 5
					// ticks later.
					World world = player.getWorld();
					world.strikeLightningEffect(player.getLocation());
				}
				
				//Ender Effect
				if(Config.toHumanEnder()){
					World world = player.getWorld();
					world.playEffect(player.getLocation(), Effect.ENDER_SIGNAL, 1);
				}
				
				//Explosion Effect
				if(Config.toHumanExplosion()){
					World world = player.getWorld();
					world.createExplosion(player.getLocation(), 0F, false);
				}
				
			}
		}, 5L); //5 Ticks
		
    }
            
    
    /**
     * Returns null when WorldGuard is not loaded or is not the expected class, so callers must
     * check the result for null.
     */
    public static WorldGuardPlugin getWorldGuard() {
        Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("WorldGuard");
     
        if (plugin == null || !(plugin instanceof WorldGuardPlugin)) {
            return null;
        }
     
        return (WorldGuardPlugin) plugin;
    }
	
	/**
	 * Only ensures messages.yml exists on disk by copying the jar's copy when missing. It does not
	 * write the loaded `message` configuration.
	 */
	public void saveMessageConfig(){
		
        if(messageFile == null){
        	messageFile = new File(getDataFolder(), "messages.yml");
        }	
		
	    if(!messageFile.exists()){
	       // The replace flag is false and the file is known to be missing, so an existing file is
	       // never overwritten.
	       plugin.saveResource("messages.yml", false);
	    }	    
		
	}
	
	
	/**
	 * Loads messages.yml from the data folder, creating the File handle on first use. It then
	 * attaches the jar's messages.yml as defaults.
	 */
	public void reloadMessageConfig(){
		
        if(messageFile == null){
        	messageFile = new File(getDataFolder(), "messages.yml");
        }
        message = YamlConfiguration.loadConfiguration(messageFile);
        
        // Look for defaults in the jar
        InputStream defConfigStream = this.getResource("messages.yml");
        // Without a bundled resource no defaults are attached, and keys missing on disk stay
        // unset.
        if(defConfigStream != null){
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            // A key missing from the disk file now resolves to the jar's value, so a partial
            // messages.yml still yields every message.
            message.setDefaults(defConfig);
        } 
		
	}
    
	
	/**
	 * Loads lazily on first call. Later calls return the same object until a reload replaces it.
	 */
	public FileConfiguration getMessageConfig(){

		 if(message == null){
		        this.reloadMessageConfig();
		        }
		 
		 return message;
		
	}
	
    
    /**
     * Undoes ghost mode for everyone. It makes every online player visible to every online player,
     * including itself, so 10 players mean 100 `showPlayer` calls. It then broadcasts a notice,
     * optionally teleports ghosts back, strips potion effects and clears all ghost state.
     */
    @Override
    public void onDisable() {
    	
        // All hidden ghosts are made visible again and their effects are removed
        
    	for(Player p : Bukkit.getServer().getOnlinePlayers()){	//For every online player as a who we can see
        	for(Player player : Bukkit.getServer().getOnlinePlayers()){	//To every other online player that we can check against if they are a ghost
        		
        		//Force user we can see to be visible
        		p.showPlayer(player);
        		
        	}  		
    	}

   		// Broadcast on every disable, whether or not any ghosts exist.
   		Bukkit.broadcastMessage(ChatColor.GOLD + "All ghosts were forced visible by a reload!");
   			
   		// Only `humanTpDeathLoc` is consulted here. The separate human spawn is not used on
   		// disable.
   		if(Config.humanTpDeathLoc()){
	   		for(String strPlayer : ghosts){
	   			Player player = Bukkit.getPlayer(strPlayer);
	   			player.teleport(ghostsLocation.get(player.getName()));
			}
   		}
   		
   		//Remove Potion Effects
		for(String strPlayer : ghosts){
  			// Every active effect is removed, not only the ones that were added for the ghost.
  			Player player = Bukkit.getPlayer(strPlayer);
  			
  			for(PotionEffect effect : player.getActivePotionEffects()) {
  	            player.removePotionEffect(effect.getType());
  	        }
  			
		}
		
		
   		// Clearing the shared collections means a later enable starts with no ghosts.
   		ghosts.clear();
   		ghostsLocation.clear();
   		ghostsTime.clear();
   		
    }
    
    
	/**
	 * Makes the named player visible to everyone. For each online player that is a ghost, the
	 * named player stops seeing them. Each non-ghost and the named player see each other.
	 * `becomeHuman` calls it after removing the name from `ghosts`.
	 */
	public static void showPlayer(String playerName){
		Player player = Bukkit.getPlayer(playerName);

		for(Player p : Bukkit.getServer().getOnlinePlayers()){

			if(ghosts.contains(p.getName())){
				p.showPlayer(player);
				player.hidePlayer(p); //Explicitly tell other persons we shouldn't be able to see them
			}
			else{
				p.showPlayer(player);
				player.showPlayer(p);
			}
				
		}
	}

	/**
	 * Hides the named player from every non-ghost while letting the named player see everyone.
	 * Ghosts, including the named player, see each other. Callers add the name to `ghosts` first.
	 */
	public static void hidePlayer(String playerName){
		Player player = Bukkit.getPlayer(playerName);

		for(Player p : Bukkit.getServer().getOnlinePlayers()){

			if(ghosts.contains(p.getName())){ //Ghosts should be able to see other ghosts
				p.showPlayer(player);
				player.showPlayer(p);
				
			}
			else{
				p.hidePlayer(player);
				player.showPlayer(p);
			}

				
		}
		

		
	}
	
	
	/**
	 * Recomputes visibility in both directions between one player and every online player from the
	 * current `ghosts` list. A ghost and a ghost see each other. A ghost is hidden from a human
	 * but sees the human. A human is seen by ghosts but does not see them. Two humans see each
	 * other.
	 */
	public static void updateGhost(String playerName){
		Player player = Bukkit.getPlayer(playerName);
		
		for(Player p : Bukkit.getServer().getOnlinePlayers()){
			
			// Depends only on the named player, yet it is re-checked for each online player.
			if(ghosts.contains(player.getName())){ 	//User is a ghost
				
				if(ghosts.contains(p.getName())){ 	//User is also a ghost
					p.showPlayer(player);
					player.showPlayer(p);
				}
				else{								//User isn't a ghost
					p.hidePlayer(player);
					player.showPlayer(p);
				}
				
			}
			else{
				if(ghosts.contains(p.getName())){ 	//User isn't a ghost & other user is
					p.showPlayer(player);
					player.hidePlayer(p);
				}
				else{								//Nobody is a ghost
					p.showPlayer(player);
					player.showPlayer(p);
				}				
			}
				
		}	
		
		
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    	PluginDescriptionFile pdfFile = this.getDescription();

		// Only the afterlife command is handled. Any other command falls through to return false.
		if (cmd.getName().equalsIgnoreCase("afterlife")) {
        	// The branch is chosen by argument count. With 0 arguments the help is shown, with 1 a
        	// subcommand runs, and with 2 ghost or human runs on a named player. Three or more
        	// arguments reach the final return false.
        	if (args.length == 0) {
        		//User just typed in '/afterlife' default
        		sender.sendMessage(ChatColor.GOLD + "-=-=-=-=-=-" + "After Life" + "-=-=-=-=-=-");
        		sender.sendMessage(ChatColor.GOLD + "/afterlife update" + ChatColor.GRAY + " Force update to the latest version.");
        		sender.sendMessage(ChatColor.GOLD + "/afterlife version" + ChatColor.GRAY + " Display version information.");
        		sender.sendMessage(ChatColor.GOLD + "/afterlife reload" + ChatColor.GRAY + " Reloads AfterLife settings from config.");
        		sender.sendMessage(ChatColor.GOLD + "/afterlife report" + ChatColor.GRAY + " Used for debug purposes.");
        		sender.sendMessage(ChatColor.GOLD + ""); 
        		sender.sendMessage(ChatColor.GOLD + "/afterlife ghost <Player>" + ChatColor.GRAY + " Forces a player to become a ghost.");
        		sender.sendMessage(ChatColor.GOLD + "/afterlife human <Player>" + ChatColor.GRAY + " Forces a player to become a human.");
        		sender.sendMessage(ChatColor.GOLD + "/afterlife setrespawn" + ChatColor.GRAY + " Set the respawn point for ghosts.");
        		sender.sendMessage(ChatColor.GOLD + "/afterlife sethumanspawn" + ChatColor.GRAY + " Set the respawn point for humans.");
        		sender.sendMessage(ChatColor.GOLD + "-=-=-=-=-=-{ v" + pdfFile.getVersion() + " }-=-=-=-=-=-");
            	
                return true;
                
        	}
        	else if (args.length == 1) {
        		            		
        		
        		if(args[0].equalsIgnoreCase("update")){
        			
        			//Update [Force]
        			if(sender.isOp() || sender.hasPermission("afterlife.update")){
        				sender.sendMessage(ChatColor.GOLD + "Forcing update...");
        				
        			    // `NO_VERSION_CHECK` with downloading enabled, so it fetches the latest
        			    // file regardless of the running version.
        			    Updater updater = new Updater(this,"after-life",this.getFile(), Updater.UpdateType.NO_VERSION_CHECK, true); // Go get the update and download
        			    Updater.UpdateResult result = updater.getResult(); // Get the results of the update process
        			    // `SUCCESS`, `FAIL_DOWNLOAD` and `FAIL_DBO` get their own messages. Every
        			    // other result shares the unknown-error text.
        			    switch(result){
        			    case SUCCESS: // The result was a success
        			            sender.sendMessage(ChatColor.GOLD + "Awesome! New update downloaded!"); // Inform the user
        			            sender.sendMessage(ChatColor.GOLD + "Please reload or restart the server to apply the downloaded update.");
        			     	break;
        			    case FAIL_DOWNLOAD: // The result was a failure during download
        			            sender.sendMessage(ChatColor.GOLD + "Oh noes! Failed to download the new update!");
        			            sender.sendMessage(ChatColor.GOLD + "Please try again later or contact us if this keeps happening.");
        			     	break;
        			    case FAIL_DBO: // The result was a failure during dev.bukkit.org querying
        			            sender.sendMessage(ChatColor.GOLD + "Oh noes! Failed to connect to dev.bukkit.org");
        			            sender.sendMessage(ChatColor.GOLD + "Please try again later or contact us if this keeps happening.");
        			     	break;
        			    default:
        			            sender.sendMessage(ChatColor.GOLD + "Oh noes! Unknown Error!");
        			            sender.sendMessage(ChatColor.GOLD + "Please try again later or contact us if this keeps happening.");    			    	
        			    }  			            			        			        				
        				return true;
        				        				
        			}
        			else{
        				sender.sendMessage(ChatColor.DARK_RED + "You are not allowed to force AfterLife to update.");
        				return true;        				
        			}
        			
        			
        		}
        		else if(args[0].equalsIgnoreCase("version")){
        			
        			//Version
        			sender.sendMessage(ChatColor.GOLD + "Running " + pdfFile.getName() + " v" + pdfFile.getVersion());
        			
        			//Explain some of the results if auto-update checking is active
        			if(update == Updater.UpdateResult.UPDATE_AVAILABLE){
        				
        				sender.sendMessage("");
                		sender.sendMessage(ChatColor.DARK_AQUA + "An new update is available: " + name + " (" + size + " bytes)");
                		sender.sendMessage(ChatColor.DARK_AQUA + "Type '/afterlife update' if you would like to update.");        					
        				
        			}
        			else if(Config.Update() == false){
        				
        				//User has update checking disabled
        				sender.sendMessage("");
        				sender.sendMessage(ChatColor.AQUA +  "You have update checking disabled for After Life!");
        				sender.sendMessage(ChatColor.DARK_AQUA +  "We recommend you enable update checking in the " + ChatColor.GOLD + "After Life" + ChatColor.DARK_AQUA + " config so you can be informed about important updates from us!");
        				
        			}
        			
        			
        			
        			// The update notice depends only on the result stored at startup. Running the
        			// update subcommand does not change it.
        			return true;
        			
        		}
        		else if(args[0].equalsIgnoreCase("reload")){
        			
        			//Reload
        			if(sender.isOp() || sender.hasPermission("afterlife.reload")){
        	        	long startTime = System.currentTimeMillis();

        	        	reloadConfig();
        	        	// Both configs are re-read before the spawns, so the spawns reflect the
        	        	// new config. The timer, the update check and metrics are not restarted.
        	        	reloadMessageConfig();
        	        	
        	            //Seperate Spawn Checks
        	            ghostSpawnSet = true;
        	            
        	            // Mirrors the spawn reading in `onEnable`, so key changes must be made in
        	            // both places.
        	            ghostSpawn.setX(getConfig().getDouble("ghosts.seperateSpawn.X"));
        	            ghostSpawn.setY(getConfig().getDouble("ghosts.seperateSpawn.Y"));
        	            ghostSpawn.setZ(getConfig().getDouble("ghosts.seperateSpawn.Z"));
        	            ghostSpawn.setYaw((float) getConfig().getDouble("ghosts.seperateSpawn.Yaw"));
        	            ghostSpawn.setPitch((float) getConfig().getDouble("ghosts.seperateSpawn.Pitch"));

        	            if(getConfig().getString("ghosts.seperateSpawn.World") != null){	//Check if a world is configured

        	           	 ghostSpawn.setWorld(getServer().getWorld(getConfig().getString("ghosts.seperateSpawn.World")));	//Set world
        	           	 	
        	            }
        	            else{ //No world configured
        	           	ghostSpawnSet = false;	//Spawn point not set!
        	            }
        	            
        	            //Seperate Spawn (For ghosts becoming human again) Checks
        	            humanSpawnSet = true;
        	            humanSpawn.setX(getConfig().getDouble("ghosts.seperateHumanSpawn.X"));
        	            humanSpawn.setY(getConfig().getDouble("ghosts.seperateHumanSpawn.Y"));
        	            humanSpawn.setZ(getConfig().getDouble("ghosts.seperateHumanSpawn.Z"));
        	            humanSpawn.setYaw((float) getConfig().getDouble("ghosts.seperateHumanSpawn.Yaw"));
        	            humanSpawn.setPitch((float) getConfig().getDouble("ghosts.seperateHumanSpawn.Pitch"));
        	            // As in `onEnable`, only a missing World key clears `humanSpawnSet`.
        	            if(getConfig().getString("ghosts.seperateHumanSpawn.World") != null){	//Check if a world is configured
        	            	humanSpawn.setWorld(getServer().getWorld(getConfig().getString("ghosts.seperateHumanSpawn.World")));	//Set world
        	            }
        	            else{ //No world configured
        	            	humanSpawnSet = false;	//Spawn point not set!
        	            }
        	            
       		
        				long endTime = System.currentTimeMillis();
        				long duration = endTime - startTime;
        				
        	        	// The duration covers re-reading both configs and both spawns.
        	        	sender.sendMessage(ChatColor.AQUA + "Config file loaded from disk. " + ChatColor.DARK_AQUA + "(" + duration + "ms)");
        	        	return true;
        			}
        			else{
        				sender.sendMessage(ChatColor.DARK_RED + "You are not allowed to reload AfterLife's configuration file.");
        				return true;        				
        			}
        			
        		}
        		else if(args[0].equalsIgnoreCase("setrespawn")){

        			//Ghost Spawn
        			if(sender.isOp() || sender.hasPermission("afterlife.setrespawn")){

        				// Requires the separate ghost spawn option to be enabled before a spawn
        				// can be set.
        				if(Config.seperateSpawn()){
        					
        					// The sender must be a player; the console is refused.
        					if(!(sender instanceof Player)){
        						sender.sendMessage(ChatColor.DARK_RED + "You have to be in game to set a spawnpoint.");
        						return true;
        					}
        					Player player = (Player) sender;
        					// The field is replaced at once, but `ghostSpawnSet` keeps its old
        					// value until reload re-reads the config. That is why the sender is
        					// told to reload.
        					ghostSpawn = player.getLocation();

        					//Save Location
        					getConfig().set("ghosts.seperateSpawn.X", ghostSpawn.getX());
        					getConfig().set("ghosts.seperateSpawn.Y", ghostSpawn.getY());
        					getConfig().set("ghosts.seperateSpawn.Z", ghostSpawn.getZ());
        					getConfig().set("ghosts.seperateSpawn.Yaw", ghostSpawn.getYaw());
        					getConfig().set("ghosts.seperateSpawn.Pitch", ghostSpawn.getPitch());
        					// The world is stored by name so that `onEnable` and reload can
        					// resolve it with `getWorld`.
        					getConfig().set("ghosts.seperateSpawn.World", ghostSpawn.getWorld().getName());
        					saveConfig();

        					sender.sendMessage(ChatColor.GOLD + "Ghost spawnpoint set!");
        					sender.sendMessage(ChatColor.GOLD + "Please reload AfterLife for the changes to take effect.");
        	        		return true;
        				}
        				else{
        					sender.sendMessage(ChatColor.GOLD + "A seperate respawn point for ghosts has been disabled in the config.");
        					sender.sendMessage(ChatColor.GOLD + "Please enable this feature in the configuration file first.");
        		    		// Returning false also makes Bukkit send the command's usage text.
        		    		return false;        			
        				}
        				        				
        			}
        			else{

        				sender.sendMessage(ChatColor.DARK_RED + "You are not allowed to set the ghost respawn point for AfterLife.");
        		    		return false;        				
        			}
        			      			
        		}
        		else if(args[0].equalsIgnoreCase("sethumanspawn")){

        			//Human Spawn
        			if(sender.isOp() || sender.hasPermission("afterlife.sethumanspawn")){


        				if(Config.seperateHumanSpawn()){
        					
        					if(!(sender instanceof Player)){
        						sender.sendMessage(ChatColor.DARK_RED + "You have to be in game to set a spawnpoint.");
        						return true;
        					}
        					Player player = (Player) sender;
        					// As with the ghost spawn, `humanSpawnSet` only updates on reload.
        					humanSpawn = player.getLocation();

        					//Save Location
        					getConfig().set("ghosts.seperateHumanSpawn.X", humanSpawn.getX());
        					getConfig().set("ghosts.seperateHumanSpawn.Y", humanSpawn.getY());
        					getConfig().set("ghosts.seperateHumanSpawn.Z", humanSpawn.getZ());
        					getConfig().set("ghosts.seperateHumanSpawn.Yaw", humanSpawn.getYaw());
        					getConfig().set("ghosts.seperateHumanSpawn.Pitch", humanSpawn.getPitch());
        					getConfig().set("ghosts.seperateHumanSpawn.World", humanSpawn.getWorld().getName());
        					saveConfig();

        					sender.sendMessage(ChatColor.GOLD + "Human spawnpoint set!");
        					sender.sendMessage(ChatColor.GOLD + "Please reload AfterLife for the changes to take effect.");
        	        		return true;
        				}
        				else{
        					sender.sendMessage(ChatColor.GOLD + "A seperate respawn point for ghosts becoming humans has been disabled in the config.");
        					sender.sendMessage(ChatColor.GOLD + "Please enable this feature in the configuration file first.");
        		    		return false;        			
        				}
        				        				
        			}
        			else{

        				sender.sendMessage(ChatColor.DARK_RED + "You are not allowed to set the ghost respawn point for AfterLife.");
        		    		return false;        				
        			}
        			      			
        		}
        		else if(args[0].equalsIgnoreCase("report")){
        			
        			//Report
        			if(sender.isOp() || sender.hasPermission("afterlife.report")){
        				
    					long startTime = System.currentTimeMillis();	
        				sender.sendMessage(ChatColor.GOLD + "-=-=-=-=-=-" + "After Life" + "-=-=-=-=-=-");
        				
        				//Report
        				String response = Report.main();    					
        				// `Report.main()` returns before this line, so the duration below includes
        				// producing the report. Its string is shown as returned.
        				sender.sendMessage(ChatColor.AQUA + "Response: " + ChatColor.DARK_AQUA + response);

    					long endTime = System.currentTimeMillis();
    					long duration = endTime - startTime;
    					
            			sender.sendMessage(ChatColor.DARK_RED + "That file will magically disappear 1 hour from now.");
    					sender.sendMessage(ChatColor.AQUA + "Report created and uploaded. " + ChatColor.GRAY + "(" + duration + "ms)");
    					sender.sendMessage(ChatColor.GOLD + "-=-=-=-=-=-{ v" + pdfFile.getVersion() + " }-=-=-=-=-=-");
    					
    					Bukkit.getLogger().info(sender.getName() + " has generated a plugin report.");
    					Bukkit.getLogger().info("It took " + duration + "ms, and has been uploaded at " + response + " for 1 hour.");    							
        				return true;
        				
        			}
        			else{
        				sender.sendMessage(ChatColor.DARK_RED + "You are not allowed to peform debug actions on AfterLife.");
        				return true;        				
        			}
        			
        		}        		
        		else if(args[0].equalsIgnoreCase("ghost")){
        			
        			//Ghost [Force]
        			if(sender.isOp() || sender.hasPermission("afterlife.setghost")){
        				
        				//Player name is missing
		        		sender.sendMessage(ChatColor.DARK_RED + "Incorrect Command Usage!" + ChatColor.GOLD + " /afterlife ghost <PlayerName>");
		        		// A lone "ghost" with no name only prints usage, and only to senders who
		        		// hold the permission.
		        		return true;
        				        				
        			}
        			else{
        				sender.sendMessage(ChatColor.DARK_RED + "You are not allowed to force players to become ghosts.");
        				return true;        				
        			}     						
        			
        			
        		}
        		else if(args[0].equalsIgnoreCase("human")){
        			
        			//Human [Force]
        			if(sender.isOp() || sender.hasPermission("afterlife.sethuman")){
        				
        				//Player name is missing
		        		sender.sendMessage(ChatColor.DARK_RED + "Incorrect Command Usage!" + ChatColor.GOLD + " /afterlife human <PlayerName>");
		        		// A lone "human" with no name likewise only prints usage.
		        		return true;
        				        				
        			}
        			else{
        				sender.sendMessage(ChatColor.DARK_RED + "You are not allowed to force players to become humans.");
        				return true;        				
        			}     						
        			
        			
        		}
        		else{        		
             	   sender.sendMessage(ChatColor.DARK_RED + "Unknown Command!");
             	   return false;        	        			
        		}        		
        		
        		
            }
        	else if (args.length == 2) {

        		if(args[0].equalsIgnoreCase("ghost")){
        			
        			//Ghost [Force]
        			if(sender.isOp() || sender.hasPermission("afterlife.setghost")){
        				
        				//Make sure player actually exists/online
        				List<Player> onlinePlayers = Arrays.asList(Bukkit.getServer().getOnlinePlayers());
        		    	
        		    	// `Bukkit.getPlayer` returns null when no online player matches.
        		    	// `contains(null)` is then false, so an unknown name takes the not-online
        		    	// branch.
        		    	if(onlinePlayers.contains(Bukkit.getPlayer(args[1]))){
        		    		Player player = Bukkit.getPlayer(args[1]);
        		    		
        		    		//Already a ghost?
        		    		if(ghosts.contains(player.getName())){
        		        		// The command still returns true, so no usage text follows the
        		        		// error.
        		        		sender.sendMessage(ChatColor.DARK_RED + "Error! " + ChatColor.GOLD + "The player " + args[1] + " cannot be turned into a ghost because they are currently a ghost!");
        		    		}
        		    		else{
        		    		
		    					Bukkit.getLogger().info(sender.getName() + " forced " + player.getName() + " to become a ghost!");
        		    			// Passes the resolved full name, which `forceGhost` resolves again
        		    			// itself.
        		    			forceGhost(player.getName());	
        		    		}
        		    		return true;
        		    		
        		    	}
        		    	else{
        	        		sender.sendMessage(ChatColor.DARK_RED + "Error! " + ChatColor.GOLD + "The player " + args[1] + " isn't online!");
        	        		return true;
        		    	}

        				
        			}
        			else{
        				sender.sendMessage(ChatColor.DARK_RED + "You are not allowed to force players to become ghosts.");
        				return true;        				
        			}        			        			
        			
        		}
        		else if(args[0].equalsIgnoreCase("human")){
        			
        			//Human [Force]
        			if(sender.isOp() || sender.hasPermission("afterlife.sethuman")){	
        				
        				//Make sure player actually exists/online
        				List<Player> onlinePlayers = Arrays.asList(Bukkit.getServer().getOnlinePlayers());
        		    	
        		    	// Same online check as the ghost subcommand.
        		    	if(onlinePlayers.contains(Bukkit.getPlayer(args[1]))){
        		    		Player player = Bukkit.getPlayer(args[1]);
        		    		
        		    		//Already a human?
        		    		if(!ghosts.contains(player.getName())){
        		        		sender.sendMessage(ChatColor.DARK_RED + "Error! " + ChatColor.GOLD + "The player " + args[1] + " cannot be turned into a human because they are not a ghost!");
        		        		return true;
        		    		}
        		    		else{

		    					Bukkit.getLogger().info(sender.getName() + " forced " + player.getName() + " to become a human!");
        		    			// Only reached for a current ghost, so `becomeHuman` has a
        		    			// recorded death location to use.
        		    			becomeHuman(player.getName());	
        		    			return true;
        		    		}
        		    		
        		    	}
        		    	else{
        	        		sender.sendMessage(ChatColor.DARK_RED + "Error! " + ChatColor.GOLD + "The player " + args[1] + " isn't online!");
        	        		return true;
        		    	}
        				        				
        			}
        			else{
        				sender.sendMessage(ChatColor.DARK_RED + "You are not allowed to force players to become humans.");
        				return true;        				
        			}

        			
        		}
        		else{
                	// Returning false makes Bukkit also show the usage text.
                	sender.sendMessage(ChatColor.DARK_RED + "Unknown Command!");
                	return false;
        		}

        		
        	}

        }
		
		
		// Reached for commands other than afterlife and for three or more arguments.
		return false;
	}
	
	
}
