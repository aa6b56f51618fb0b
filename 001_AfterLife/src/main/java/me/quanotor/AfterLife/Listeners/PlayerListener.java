/*
 * Turns dead players into ghosts and then limits what ghosts can do, using the shared name-keyed
 * state in Main: the ghosts collection, plus ghostsLocation and ghostsTime entries. A death may
 * add a player through Main.becomeGhost unless a bypass permission or a configured WorldGuard
 * region exempts them. Respawn sends the ghost to a spawn point and reapplies effects a few ticks
 * later. Quitting undoes the ghost state. The remaining handlers cancel or soften ordinary events
 * when a ghost is involved, each gated by its own Config switch.
 */
package me.quanotor.AfterLife.Listeners;

import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import me.quanotor.AfterLife.Config;
import me.quanotor.AfterLife.Main;
import me.quanotor.AfterLife.updater.Updater;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Each handler first checks membership by player name in Main.ghosts, except onRespawn, which
 * checks ghostsLocation, and onJoin, which acts for every joining player.
 */
public class PlayerListener implements Listener {
   
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // A player who is already a ghost is only logged, so dying again as a ghost never calls
        // becomeGhost a second time.
        if (Main.ghosts.contains(player.getName())) {
            Bukkit.getLogger().info("AfterLife has detected the death of " + player.getName() + ", however they are already a ghost.");
        } else {
            Bukkit.getLogger().info("AfterLife has detected the death of " + player.getName() + ".");
            // When the bypass permission feature is off, nobody is exempted by permission and only
            // the region check below can spare the player.
            if (!Config.enableBypassPermission()) { // If bypass permission is disabled
                boolean bypassAfterLife = false; // Make a false boolean for whether or not the player can bypass ghosts
                if (Config.worldGuardEnable()) { // If WorldGuard is enabled
                    Location loc = player.getLocation(); // Get player's location
                    ApplicableRegionSet regions = Main.getWorldGuard().getRegionManager(loc.getWorld()).getApplicableRegions(loc); // Get possible WorldGuard regions
                    // The loop never breaks, but one match is enough: with "spawn" listed in the
                    // config and the player standing in both "spawn" and "town", the flag ends up
                    // true.
                    for (ProtectedRegion region : regions) { // Loop through regions
                        if (Config.worldGuardRegions().contains(region.getId())) { // If the region's ID is in the list of regions to be bypassed from AfterLife...
                            bypassAfterLife = true; // Give the player permission to ignore AfterLife because they are in a WorldGuard region in which it is ignored.
                        }
                    }
                }
                // The player becomes a ghost only if no listed region matched, or if WorldGuard
                // support is disabled.
                if (!bypassAfterLife)
                    Main.becomeGhost(player.getName());
                else
                    Bukkit.getLogger().info(player.getName() + " died in a AfterLife bypass region, so they didn't turn into a ghost.");
            } else if (!player.hasPermission("afterlife.bypass")) { // Else if the player does NOT have the permission "afterlife.bypass"!
                // Same region test as the branch above, reached only when the bypass permission
                // feature is on and this player lacks afterlife.bypass.
                boolean bypassAfterLife = false; // Make a false boolean for whether or not the player can bypass ghosts
                if (Config.worldGuardEnable()) { // If WorldGuard is enabled
                    Location loc = player.getLocation(); // Get player's location
                    ApplicableRegionSet regions = Main.getWorldGuard().getRegionManager(loc.getWorld()).getApplicableRegions(loc); // Get possible WorldGuard regions
                    for (ProtectedRegion region : regions) { // Loop through regions
                        if (Config.worldGuardRegions().contains(region.getId())) // If the region's ID is in the list of regions to be bypassed from AfterLife...
                            bypassAfterLife = true; // Give the player permission to ignore AfterLife because they are in a WorldGuard region in which it is ignored.
                    }
                }
                if (!bypassAfterLife) // If the boolean is still false...
                    Main.becomeGhost(player.getName()); // Turn them into a ghost
                else
                    Bukkit.getLogger().info(player.getName() + " died in a AfterLife bypass region, so they didn't turn into a ghost.");
            } else { // Otherwise... make an announcement in the console! :)
                // A player holding afterlife.bypass is never turned into a ghost, wherever they
                // died.
                Bukkit.getLogger().info(player.getName() + " had the permission [afterlife.bypass], so they didn't turn into a ghost.");
            }
        }
    }
   
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Leaving the server always ends ghost status, so a ghost never comes back still a ghost.
        if (Main.ghosts.contains(player.getName())) {
            // Player has left the game, so turn them back into a human.
            Bukkit.getLogger().info("Player " + player.getName() + " has been turned back in to human when they left the game!");
            player.sendMessage(ChatColor.GOLD + "You have been turned back to a human because you left.");
            if (Config.humanTpDeathLoc()) {
                player.teleport(Main.ghostsLocation.get(player.getName()));
            }
            Main.ghosts.remove(player.getName());
            Main.ghostsLocation.remove(player.getName());
            Main.ghostsTime.remove(player.getName());
            // Called after all three map entries are gone, so it works on the player in their
            // restored human state.
            Main.updateGhost(player.getName());
            for (PotionEffect e : player.getActivePotionEffects())
                player.removePotionEffect(e.getType());
        }
    }
   
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onRespawn(final PlayerRespawnEvent event) {
        final Player player = event.getPlayer();
        // Keyed on ghostsLocation rather than ghosts, so the stored death location that follows is
        // present whenever this branch runs.
        if (Main.ghostsLocation.containsKey(player.getName())) {
            Bukkit.getLogger().info("AfterLife has detected the respawn event of the ghost, " + player.getName() + ".");
            // Chooses the respawn point. With separate spawns on and a ghost spawn set, ghostSpawn
            // is used. If separate spawns are on but no spawn was set, a warning is logged and the
            // player returns to the death location. Otherwise the death location is always used.
            if (Config.seperateSpawn()) {
                if (!Main.ghostSpawnSet) {
                    Bukkit.getLogger().info("WARNING: You have enabled seperate spawns for AfterLife, but never set one!");
                    Bukkit.getLogger().info("WARNING: Set a spawnpoint for the ghosts by typing /afterlife setrespawn while you're in game.");
                    event.setRespawnLocation(Main.ghostsLocation.get(player.getName()));
                } else
                    event.setRespawnLocation(Main.ghostSpawn);
            } else
                event.setRespawnLocation(Main.ghostsLocation.get(player.getName()));
            // Strips effects carried over from before respawning so that only the configured ghost
            // effects remain afterwards.
            for (PotionEffect e : player.getActivePotionEffects())
                player.removePotionEffect(e.getType());
            // Runs 5 ticks later, a quarter second at the normal 20 ticks per second, because
            // effects added during the respawn event itself may not stick.
            Bukkit.getScheduler().runTaskLater(Main.plugin, new Runnable() {
                public void run() { // Using this scheduler ensures that the player has successfully respawned before applying any potion effects.
                    if (Config.effectBlindness()) {
                        // Integer.MAX_VALUE ticks makes the effect effectively permanent.
                        // Amplifier 1 means level II, and the amplifier 4 used below means level
                        // V.
                        player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1));
                    }
                    if (Config.effectSlowness()) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, Integer.MAX_VALUE, 1));
                    }
                    if (Config.effectJump()) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP, Integer.MAX_VALUE, 4));
                    }
                    if (Config.effectNightVison()) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 4));
                    }
                }
            }, 5L);
        }
    }
   
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onMobTarget(EntityTargetEvent event) {
        // Any entity retargeting onto a ghost is cancelled, so hostile creatures ignore ghosts.
        if (event.getTarget() instanceof Player) {
            Player player = (Player) event.getTarget();
            if (Main.ghosts.contains(player.getName())) { // Mobs can't target "ghosts"!
                event.setCancelled(true);
            }
        }
    }
   
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockBreak(BlockBreakEvent event) {
        // The block is only protected when the breakBlocks setting is off; otherwise ghosts break
        // blocks normally.
        if (Main.ghosts.contains(event.getPlayer().getName()) && !Config.breakBlocks()) {
            event.getPlayer().sendMessage(ChatColor.GOLD + "You cannot break blocks when you are a ghost!");
            event.setCancelled(true);
        }
    }
   
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (Main.ghosts.contains(event.getPlayer().getName()) && !Config.placeBlocks()) {
            event.getPlayer().sendMessage(ChatColor.GOLD + "You cannot place blocks when you are a ghost!");
            event.setCancelled(true);
        }
    }
   
    @EventHandler(priority = EventPriority.HIGHEST)
    @SuppressWarnings("deprecation")
    public void onJoin(PlayerJoinEvent event) {
    final Player player = event.getPlayer();
    // Hides every current ghost from the joining player by looking each name up among online
    // players.
    for (String p : Main.ghosts)
       player.hidePlayer(Bukkit.getPlayer(p)); // This should hide ghosts from players who log on
    // Operators get at most one of the two notices because of the else-if, and each notice is sent
    // 100 ticks (about five seconds) after joining.
    if (player.isOp() && (Main.update == Updater.UpdateResult.UPDATE_AVAILABLE)) {
      Bukkit.getScheduler().runTaskLater(Main.plugin, new Runnable() {
       public void run() {
          player.sendMessage(ChatColor.GOLD + "-=-=-=-=-After Life-=-=-=-=-");
          player.sendMessage(ChatColor.DARK_AQUA + "An new update is available: " + Main.name + " (" + Main.size + " bytes)");
          player.sendMessage(ChatColor.DARK_AQUA + "Type '/afterlife update' if you would like to update.");
        }
      }, 100L);
    } else if (player.isOp() && !Config.Update()) {
    Bukkit.getScheduler().runTaskLater(Main.plugin, new Runnable() {
      public void run() {
        player.sendMessage(ChatColor.AQUA + "You have update checking disabled for After Life!");
        player.sendMessage(ChatColor.DARK_AQUA + "We recommend you enable update checking in the " + 
        ChatColor.GOLD + "After Life" + ChatColor.DARK_AQUA + " config so you can be informed about important updates from us!");
        }
      }, 100L);
    } 
     
      
}
 
  @EventHandler(priority = EventPriority.HIGHEST)
    public void onItemDrop(PlayerDropItemEvent event) {
        Player p = event.getPlayer();
        // Item drops are cancelled with a message, so the item stays in the ghost's inventory.
        if (Main.ghosts.contains(p.getName()) && !Config.dropItems()) {
            p.sendMessage(ChatColor.GOLD + "You cannot drop items when you are a ghost!");
            event.setCancelled(true);
        }
    }
   
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onItemPickup(PlayerPickupItemEvent event) {
        Player p = event.getPlayer();
        // Pickups are cancelled silently, with no message.
        if (Main.ghosts.contains(p.getName()) && !Config.pickupItems()) {
            event.setCancelled(true);
        }
    }
   
    /**
     * Runs at LOW priority, so handlers at higher priorities see the event already cancelled for
     * ghosts.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onChestOpen(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // Only right-clicks on a block are examined, and for that action the clicked block is
        // present.
        if (event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            // Only plain chests, furnaces in either lit state and ender chests are checked, each
            // with its own config switch.
            if (event.getClickedBlock().getType() == Material.CHEST) {
                if (Main.ghosts.contains(player.getName()) && !Config.openChests()) {
                    player.sendMessage(ChatColor.GOLD + "You cannot open chests when you are a ghost!");
                    event.setCancelled(true);
                }
            } else if (event.getClickedBlock().getType() == Material.FURNACE
                || event.getClickedBlock().getType() == Material.BURNING_FURNACE) {
                if (Main.ghosts.contains(player.getName()) && !Config.openFurnaces()) {
                    player.sendMessage(ChatColor.GOLD + "You cannot open furnaces when you are a ghost!");
                    event.setCancelled(true);
                }
            } else if (event.getClickedBlock().getType() == Material.ENDER_CHEST) {
                if (Main.ghosts.contains(player.getName()) && !Config.openEnderChests()) {
                    player.sendMessage(ChatColor.GOLD + "You cannot open ender chests when you are a ghost!");
                    event.setCancelled(true);
                }
            }
        }
    }
   
    @SuppressWarnings("deprecation")
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        // The sound plays only when the ghost starts sneaking, not when they stand back up.
        if (Main.ghosts.contains(player.getName()) && Config.sneakSound()) {
            if (event.isSneaking()) {
                // The sound is played through the world at the ghost's position, so nearby players
                // hear it too. Volume 10 widens its range, and pitch 0 is the lowest pitch.
                player.getWorld().playSound(player.getLocation(), Sound.BREATH, 10F, 0F);
            }
        }
    }
   
    /**
     * The chat event can fire off the main server thread, so this handler only reads the ghost set
     * and cancels.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onChat(AsyncPlayerChatEvent event) {
        Player p = event.getPlayer();
        if (Main.ghosts.contains(p.getName()) && !Config.allowChat()) {
        // The attempt is logged to the console as well as reported back to the player.
        Bukkit.getLogger().info(p.getName() + " tried to chat but was denied because he/she was a ghost!");
            p.sendMessage(ChatColor.GOLD + "You cannot chat when you are a ghost!");
            event.setCancelled(true);
        }
    }
   
    @EventHandler(priority = EventPriority.LOW)
    public void onPVP(EntityDamageByEntityEvent event) {
        // Only direct hits whose damager is a Player entity are handled.
        if (event.getDamager() instanceof Player && event.getEntity() instanceof Player) {
            Player p = (Player) event.getDamager();
            // PvP between a ghost and another player is governed by allowPvP alone. The killMobs
            // setting is not consulted in this branch.
            if (Main.ghosts.contains(p.getName()) && !Config.allowPvP()) {
                p.sendMessage(ChatColor.GOLD + "You cannot PvP when you are a ghost!");
                event.setCancelled(true);
            }
        } else if (event.getDamager() instanceof Player && !Config.killMobs()) {
            Player p = (Player) event.getDamager();
            if (Main.ghosts.contains(p.getName())) {
                p.sendMessage(ChatColor.GOLD + "You cannot hit mobs when you are a ghost!");
                event.setCancelled(true);
            }
        }
    }
   
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            // With noDamage on, ghosts take no damage from any source.
            if (Main.ghosts.contains(player.getName()) && Config.noDamage()) {
                // Zeroes the damage, puts out any fire and cancels the event, so burning does not
                // continue after a cancelled fire hit.
                event.setDamage(0);
                player.setFireTicks(0);
                event.setCancelled(true);
            }
        }
    }

}
