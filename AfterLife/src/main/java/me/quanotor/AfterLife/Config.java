/*
 * Gives every caller one static method per config key, so settings are read the same way
 * everywhere. The boolean methods are switches for what ghosts may do, which effects play, how
 * ghost and human transitions look, and whether custom commands run; the others return a lifespan
 * number, command and region lists, and a spawn location. Every method reads Main.plugin's loaded
 * configuration, so Main.plugin must be set before the first call, or the call throws a
 * NullPointerException. Main.ghostSpawn is the only state written, and only seperateSpawnLoc
 * writes it.
 */
package me.quanotor.AfterLife;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Static accessors over Main.plugin's config. Each one reads the value on every call and caches
 * nothing, so a reloaded config is seen by the next call.
 */
public class Config extends JavaPlugin {
	
/**
 * Boolean getters here return false when a key is absent or not a boolean, unless the config's
 * defaults supply a value.
 */
public static boolean Update(){

// Every boolean getter has this shape: this read returns true, and the negated read below returns
// false, so the config is looked up twice on a false value.
if(Main.plugin.getConfig().getBoolean("updateCheck")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("updateCheck")){
return false;
}

// The compiler cannot tell that the two separate calls above cover every case, so this return is
// needed for the method to compile; it is reached only if the value changes between the two reads.
return false;

}

/**
 * An absent or non-numeric value gives 0 unless a default is set.
 */
public static Long ghostLifespan(){

// getLong gives a primitive that is boxed here, so the result is never null; for example,
// lifespan: 300 gives 300, and lifespan: abc gives 0.
return Main.plugin.getConfig().getLong("ghosts.lifespan");

}

public static boolean pickupItems(){

// Since each call reads the config afresh, changing this key and reloading the config changes the
// result at the next call.
if(Main.plugin.getConfig().getBoolean("ghosts.pickupitems")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.pickupitems")){
return false;
}

return false;

}

public static boolean dropItems(){

if(Main.plugin.getConfig().getBoolean("ghosts.dropitems")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.dropitems")){
return false;
}

return false;

}

public static boolean openChests(){

if(Main.plugin.getConfig().getBoolean("ghosts.allow.openChests")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.allow.openChests")){
return false;
}

return false;

}

public static boolean openFurnaces(){

if(Main.plugin.getConfig().getBoolean("ghosts.allow.openFurnaces")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.allow.openFurnaces")){
return false;
}

return false;

}

public static boolean openEnderChests(){

if(Main.plugin.getConfig().getBoolean("ghosts.allow.openEnderChests")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.allow.openEnderChests")){
return false;
}

return false;

}

public static boolean placeBlocks(){

if(Main.plugin.getConfig().getBoolean("ghosts.allow.placeBlocks")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.allow.placeBlocks")){
return false;
}

return false;

}

public static boolean breakBlocks(){

if(Main.plugin.getConfig().getBoolean("ghosts.allow.breakBlocks")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.allow.breakBlocks")){
return false;
}

return false;

}

public static boolean allowChat(){

if(Main.plugin.getConfig().getBoolean("ghosts.allow.chat")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.allow.chat")){
return false;
}

return false;

}

public static boolean allowPvP(){

if(Main.plugin.getConfig().getBoolean("ghosts.allow.PvP")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.allow.PvP")){
return false;
}

return false;

}

/**
 * The smoke, thickSmoke and stonebreak keys are read separately, so any mix of them can be on at
 * once.
 */
public static boolean effectSmoke(){

if(Main.plugin.getConfig().getBoolean("ghosts.effects.smoke")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.effects.smoke")){
return false;
}

return false;

}

public static boolean effectThickSmoke(){

if(Main.plugin.getConfig().getBoolean("ghosts.effects.thickSmoke")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.effects.thickSmoke")){
return false;
}

return false;

}

public static boolean effectStoneBreak(){

if(Main.plugin.getConfig().getBoolean("ghosts.effects.stonebreak")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.effects.stonebreak")){
return false;
}

return false;

}

/**
 * This key sits under humans, apart from every ghosts setting, so it is set on its own.
 */
public static boolean humanTpDeathLoc(){

if(Main.plugin.getConfig().getBoolean("humans.teleportToDeathLoc")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("humans.teleportToDeathLoc")){
return false;
}

return false;

}

public static boolean sneakSound(){

if(Main.plugin.getConfig().getBoolean("ghosts.soundOnSneak")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.soundOnSneak")){
return false;
}

return false;

}

/**
 * The effect getters only report whether a switch is on; nothing here applies an effect.
 */
public static boolean effectBlindness(){

if(Main.plugin.getConfig().getBoolean("ghosts.effects.blindness")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.effects.blindness")){
return false;
}

return false;

}

public static boolean effectJump(){

if(Main.plugin.getConfig().getBoolean("ghosts.effects.jump")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.effects.jump")){
return false;
}

return false;

}

/**
 * The key is matched exactly as spelled. Changing it here without changing config files makes this
 * read false.
 */
public static boolean effectNightVison(){

if(Main.plugin.getConfig().getBoolean("ghosts.effects.nightVison")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.effects.nightVison")){
return false;
}

return false;

}

public static boolean effectSlowness(){

if(Main.plugin.getConfig().getBoolean("ghosts.effects.slowness")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.effects.slowness")){
return false;
}

return false;

}

/**
 * The seperateSpawn keys are matched exactly as spelled, here and in seperateSpawnLoc.
 */
public static boolean seperateSpawn(){

if(Main.plugin.getConfig().getBoolean("ghosts.seperateSpawn.enable")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.seperateSpawn.enable")){
return false;
}

return false;

}

/**
 * This changes and returns the shared Main.ghostSpawn, so every caller holds the same object and
 * sees later calls' changes. The world is always the one named "world", and getWorld gives null if
 * none is loaded.
 */
public static Location seperateSpawnLoc(){

// The world is set first, and the coordinates below go onto the same object whatever world it
// holds.
Main.ghostSpawn.setWorld(Bukkit.getWorld("world"));
// getDouble takes whole numbers as well, so X: 100, Y: 64 and Z: -20 give 100.0, 64.0 and -20.0;
// an absent coordinate gives 0.0.
Main.ghostSpawn.setX(Main.plugin.getConfig().getDouble("ghosts.seperateSpawn.X"));
Main.ghostSpawn.setY(Main.plugin.getConfig().getDouble("ghosts.seperateSpawn.Y"));
Main.ghostSpawn.setZ(Main.plugin.getConfig().getDouble("ghosts.seperateSpawn.Z"));
Main.ghostSpawn.setYaw((float) Main.plugin.getConfig().getDouble("ghosts.seperateSpawn.Yaw"));
Main.ghostSpawn.setPitch((float) Main.plugin.getConfig().getDouble("ghosts.seperateSpawn.Pitch"));
return Main.ghostSpawn;

}

public static boolean noDamage(){

if(Main.plugin.getConfig().getBoolean("ghosts.noDamage")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.noDamage")){
return false;
}

return false;

}

/**
 * Killing mobs and PvP are read from different keys, so turning one on leaves the other as it is.
 */
public static boolean killMobs(){

if(Main.plugin.getConfig().getBoolean("ghosts.allow.killMobs")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.allow.killMobs")){
return false;
}

return false;

}

/**
 * This key sits under the ghosts section, not humans.
 */
public static boolean seperateHumanSpawn(){

if(Main.plugin.getConfig().getBoolean("ghosts.seperateHumanSpawn.enable")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.seperateHumanSpawn.enable")){
return false;
}

return false;

}

public static boolean worldGuardEnable(){

if(Main.plugin.getConfig().getBoolean("WorldGuard.enable")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("WorldGuard.enable")){
return false;
}
return false;
}

/**
 * This returns null when the key is absent and no default exists. Element types are not checked.
 */
public static List<?> worldGuardRegions(){
// The wildcard type leaves each element for the caller to cast; a YAML list such as [spawn, lobby]
// reads as two strings.
return Main.plugin.getConfig().getList("WorldGuard.bypassRegions");
}

public static boolean enableBypassPermission(){

if(Main.plugin.getConfig().getBoolean("enableBypassPermission")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("enableBypassPermission")){
return false;
}

return false;

}

public static boolean blockCommands(){

// This only turns blocking on; the commands still let through come from blockCommandsAllowed.
if(Main.plugin.getConfig().getBoolean("ghosts.blockCommands.enable")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.blockCommands.enable")){
return false;
}

return false;

}

/**
 * This gives an empty list, not null, when the key is absent. CommandListener compares entries
 * exactly, so each one needs its leading slash.
 */
public static List<String> blockCommandsAllowed(){
return Main.plugin.getConfig().getStringList("ghosts.blockCommands.allowedCommands");
}

public static boolean ghostsSendCommands(){

if(Main.plugin.getConfig().getBoolean("ghosts.customCommands.enable")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.customCommands.enable")){
return false;
}

return false;

}

public static List<String> ghostsSendCommandsList(){
// An absent key gives an empty list, so a caller that loops over it runs no commands.
return Main.plugin.getConfig().getStringList("ghosts.customCommands.commands");
}

public static boolean humanSendCommands(){

if(Main.plugin.getConfig().getBoolean("humans.customCommands.enable")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("humans.customCommands.enable")){
return false;
}

return false;

}

public static List<String> humanSendCommandsList(){
// The humans list has its own key apart from the ghosts list, so the two sets of commands are set
// up independently.
return Main.plugin.getConfig().getStringList("humans.customCommands.commands");
}

public static boolean toGhostLightning(){

// Transition effects are split by direction: ghosts.toGhost keys for becoming a ghost and
// humans.toHuman keys for becoming human, each with its own lightning, ender and explosion switch.
if(Main.plugin.getConfig().getBoolean("ghosts.toGhost.lightning")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.toGhost.lightning")){
return false;
}

return false;

}

public static boolean toHumanLightning(){

if(Main.plugin.getConfig().getBoolean("humans.toHuman.lightning")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("humans.toHuman.lightning")){
return false;
}

return false;

}

public static boolean toGhostEnder(){

if(Main.plugin.getConfig().getBoolean("ghosts.toGhost.ender")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.toGhost.ender")){
return false;
}

return false;

}

public static boolean toHumanEnder(){

if(Main.plugin.getConfig().getBoolean("humans.toHuman.ender")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("humans.toHuman.ender")){
return false;
}

return false;

}

public static boolean toGhostExplosion(){

if(Main.plugin.getConfig().getBoolean("ghosts.toGhost.explosion")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.toGhost.explosion")){
return false;
}

return false;

}

public static boolean toHumanExplosion(){

if(Main.plugin.getConfig().getBoolean("humans.toHuman.explosion")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("humans.toHuman.explosion")){
return false;
}

return false;

}

public static boolean pluginEnabled(){

// Since this is read on every call, setting pluginEnabled to false and reloading the config
// changes the result at the next call, with no restart.
if(Main.plugin.getConfig().getBoolean("pluginEnabled")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("pluginEnabled")){
return false;
}

return false;

}

public static boolean fullVanish(){

if(Main.plugin.getConfig().getBoolean("ghosts.fullVanish")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.fullVanish")){
return false;
}

return false;

}

public static boolean ghostFlyEnabled(){

// The fly switch sits under ghosts.allow beside breakBlocks and chat, not at the top of the ghosts
// section.
if(Main.plugin.getConfig().getBoolean("ghosts.allow.fly")){
return true;
} else if (!Main.plugin.getConfig().getBoolean("ghosts.allow.fly")){
return false;
}

return false;

}



}
