/*
 * Listens to Bukkit player and entity events and applies the AfterLife ghost rules to players
 * whose names are in the shared Main.ghosts collection. A death outside any bypass turns the
 * player into a ghost through Main.becomeGhost. Quitting saves the remaining ghost time in
 * Main.ghostsTimeLeft and restores human form, and rejoining uses that saved time to rebuild the
 * end time in Main.ghostsTime. The other handlers cancel or soften actions by ghosts, such as
 * breaking blocks, chatting, PvP or opening containers, each according to its Config switch.
 */
package me.quanotor.AfterLife.Listeners;

import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Date;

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
 * Holds no state of its own; every ghost fact is read from or written to the static collections on
 * Main.
 */
public class PlayerListener implements Listener {
	
	/**
	 * Does nothing when the plugin is disabled or the player is already a ghost, so a second death
	 * never restarts their ghost state.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onDeath(PlayerDeathEvent event) {
		final Player player = event.getEntity();
		if (Config.pluginEnabled()) {
			if (Main.ghosts.contains(player.getName())) {
				Bukkit.getLogger().info("AfterLife has detected the death of "
						+ player.getName() + ", however they are already a ghost.");
			} else {
				Bukkit.getLogger().info("AfterLife has detected the death of "
						+ player.getName() + ".");
				// With the bypass permission switched off, the permission is never checked and
				// only WorldGuard regions can spare the player; the else branch repeats the same
				// region test after checking the permission.
				if (!Config.enableBypassPermission()) {
					boolean bypassAfterLife = false;
					if (Config.worldGuardEnable()) {
						final Location loc = player.getLocation();
						ApplicableRegionSet regions = Main
								.getWorldGuard()
								.getRegionManager(loc.getWorld())
								.getApplicableRegions(loc);
						// The player is spared if any region at the death location has an id
						// listed in the config; later regions cannot undo a match.
						for (ProtectedRegion region : regions) {
							if (Config.worldGuardRegions().contains(
									region.getId())) {
								bypassAfterLife = true;
							}
						}
					}

					if (bypassAfterLife) {
						Bukkit.getLogger().info(
								player.getName()
										+ " died in a AfterLife bypass region, so they didn't turn into a ghost.");
					} else {
						Main.becomeGhost(player.getName());
					}
				} else {
					// Holders of afterlife.bypass skip the region lookup entirely and are always
					// spared.
					if (!player.hasPermission("afterlife.bypass")) {
						boolean bypassAfterLife = false;
						if (Config.worldGuardEnable()) {
							final Location loc = player.getLocation();
							ApplicableRegionSet regions = Main
									.getWorldGuard()
									.getRegionManager(loc.getWorld())
									.getApplicableRegions(loc);
							for (ProtectedRegion region : regions) {
								if (Config.worldGuardRegions().contains(
										region.getId())) {
									bypassAfterLife = true;
								}
							}
						}

						if (bypassAfterLife) {
							Bukkit.getLogger().info(
									player.getName()
											+ " died in a AfterLife bypass region, so they didn't turn into a ghost.");
						} else {
							Main.becomeGhost(player.getName());
						}
					} else {
						Bukkit.getLogger()
								.info(player.getName()
										+ " had the permission [afterlife.bypass], so they didn't turn into a ghost.");
					}
				}

			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onQuit(PlayerQuitEvent event) {
		final Player player = event.getPlayer();
		// The end time must be read from Main.ghostsTime before it is removed further down,
		// because the remaining time is derived from it.
		if (Main.ghosts.contains(player.getName())) {
			long currentTime = new Date().getTime();
			Bukkit.getLogger().info("Time: " + currentTime);
			Bukkit.getLogger().info("Time End: " + Main.ghostsTime.get(player.getName()));
			// Remaining milliseconds are the end time minus now: an end of 1,000,000 at a current
			// time of 940,000 stores 60,000 left.
			Main.ghostsTimeLeft.put(player.getName(), Main.ghostsTime.get(player.getName()) - currentTime);
			Bukkit.getLogger().info("Time Left: " + Main.ghostsTimeLeft.get(player.getName()));
			Bukkit.getLogger().info("Player " + player.getName() + " has temporarily been switched back to human form.");
			player.sendMessage(ChatColor.GOLD + "You have been turned back to a human because you left.");
			Main.ghosts.remove(player.getName());
			Main.ghostsTime.remove(player.getName());
			Main.updateGhost(player.getName());
			// Clears every active effect, not only those the ghost state added, so that the player
			// comes back as a human without ghost effects.
			for (PotionEffect effect : player.getActivePotionEffects()) {
				player.removePotionEffect(effect.getType());
			}
			Main.updateGhost(player.getName());
			Main.becomeHuman(player.getName());
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void ghostsCheckJoin(PlayerJoinEvent event) {
		// Turns a joining player back into a ghost if they left with ghost time remaining.
		final Player player = event.getPlayer();
		// Every joining player is registered with the ghost manager, ghost or not.
		Main.ghostManager.addPlayer(player);
		if(Main.ghostsTimeLeft.containsKey(player.getName())) {
			Bukkit.getLogger().info(player.getName() + " has joined the game and still has some ghost time left!");
			Main.becomeGhost(player.getName());
			long currentTime = new Date().getTime();
			// Rebuilds the absolute end time from the saved remainder: 60,000 left at a current
			// time of 2,000,000 gives an end of 2,000,000 + 60,000 = 2,060,000. The saved entry is
			// then removed so it is used only once.
			Main.ghostsTime.put(player.getName(), currentTime + Main.ghostsTimeLeft.get(player.getName()));
			Main.ghostsTimeLeft.remove(player.getName());
			// Effects are added 5 ticks later instead of during the join event. Duration
			// Integer.MAX_VALUE ticks keeps them until they are removed; amplifier 1 is level II
			// and 4 is level V.
			Bukkit.getScheduler().runTaskLater(Main.plugin, new Runnable() {
				
				@Override
				public void run() {
					if (Config.effectBlindness())
						player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1));
					if (Config.effectSlowness())
						player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, Integer.MAX_VALUE, 1));
					if (Config.effectJump())
						player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP, Integer.MAX_VALUE, 4));
					if (Config.effectNightVison())
						player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 4));
				}
			}, 5L);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onRespawn(PlayerRespawnEvent event) {
		final Player player = event.getPlayer();
		// Keyed on Main.ghostsLocation rather than Main.ghosts, so only players with a stored
		// location are treated as respawning ghosts.
		if (Main.ghostsLocation.containsKey(player.getName())) {
			Bukkit.getLogger().info("AfterLife has detected the respawn event of the ghost, " + player.getName() + ".");
			if (Config.seperateSpawn()) {
				// When separate spawns are enabled but no ghost spawn was ever set, it falls back
				// to the stored location and logs a warning on every such respawn.
				if (!Main.ghostSpawnSet) {
					Bukkit.getLogger().info("WARNING: You have enabled seperate spawns for AfterLife, but never set one!");
					Bukkit.getLogger().info("WARNING: Set a spawnpoint for the ghosts by typing /afterlife setrespawn while you're in game.");
					event.setRespawnLocation(Main.ghostsLocation.get(player.getName()));
				} else {
					event.setRespawnLocation(Main.ghostSpawn); // Respawns ghosts at the ghost spawnpoint
				}
			} else {
				event.setRespawnLocation(Main.ghostsLocation.get(player.getName()));
			}
			// Old effects are stripped now, and the configured ghost effects are added again 5
			// ticks after the respawn.
			for (PotionEffect effect : player.getActivePotionEffects()) {
				player.removePotionEffect(effect.getType());
			}
			Bukkit.getScheduler().runTaskLater(Main.plugin, new Runnable() {
				
				@Override
				public void run() {
					if (Config.effectBlindness())
						player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1));
					if (Config.effectSlowness())
						player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, Integer.MAX_VALUE, 1));
					if (Config.effectJump())
						player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP, Integer.MAX_VALUE, 4));
					if (Config.effectNightVison())
						player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 4));
				}
			}, 5L);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onMobTarget(EntityTargetEvent event) {
		// Cancelling the target event stops mobs from choosing a ghost as their target.
		if(event.getTarget() instanceof Player) {
			final Player player = (Player) event.getTarget();
			if(Main.ghosts.contains(player.getName())) {
				event.setCancelled(true);
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onBlockBreak(BlockBreakEvent event) {
		if (Main.ghosts.contains(event.getPlayer().getName())) {
			if (!Config.breakBlocks()) {
				event.getPlayer().sendMessage(ChatColor.GOLD + "You cannot break blocks when you are a ghost!");
				event.setCancelled(true);
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onBlockPlace(BlockPlaceEvent event) {
		if (Main.ghosts.contains(event.getPlayer().getName())) {
			if (!Config.placeBlocks()) {
				event.getPlayer().sendMessage(ChatColor.GOLD + "You cannot place blocks when you are a ghost!");
				event.setCancelled(true);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onJoin(PlayerJoinEvent event) {
		final Player player = event.getPlayer();
		// Hides each current ghost from the player who just joined, so existing ghosts stay
		// invisible to newcomers.
		for (String p : Main.ghosts) {
			player.hidePlayer(Bukkit.getPlayer(p));
		}

		// Only operators are told, 100 ticks after joining. An available update takes precedence
		// over the note that update checking is off.
		if (player.isOp() && Main.update == Updater.UpdateResult.UPDATE_AVAILABLE) {
			Bukkit.getScheduler().runTaskLater(Main.plugin, new Runnable() {

				@Override
				public void run() {
					player.sendMessage(ChatColor.GOLD + "-=-=-=-=-After Life-=-=-=-=-");
					player.sendMessage(ChatColor.DARK_AQUA + "An new update is available: " + Main.name + " (" + Main.size + " bytes)");
					player.sendMessage(ChatColor.DARK_AQUA + "Type '/afterlife update' if you would like to update.");
				}
			}, 100L);			
		} else if (player.isOp() && !Config.Update()) {
			Bukkit.getScheduler().runTaskLater(Main.plugin, new Runnable() {

				@Override
				public void run() {
					player.sendMessage(ChatColor.AQUA + "You have update checking disabled for After Life!");
					player.sendMessage(ChatColor.DARK_AQUA + "We recommend you enable update checking in the " + ChatColor.GOLD + "After Life" + ChatColor.DARK_AQUA + " config so you can be informed about important updates from us!");
				}
			}, 100L);			
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onItemDrop(PlayerDropItemEvent event) {
		Player player = event.getPlayer();
		if (Main.ghosts.contains(player.getName())) {
			if (!Config.dropItems()) {
				player.sendMessage(ChatColor.GOLD
						+ "You cannot drop items when you are a ghost!");
				event.setCancelled(true);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onItemPickup(PlayerPickupItemEvent event) {
		Player player = event.getPlayer();
		if (Main.ghosts.contains(player.getName())) {
			// Pickups are cancelled without a message, unlike the other blocked actions.
			if (!Config.pickupItems()) {
				event.setCancelled(true);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void onChestOpen(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		// Only right-clicks on a block are checked, so the clicked block exists. Block types other
		// than chests, furnaces (lit or unlit) and ender chests are left alone.
		if (event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
			if (event.getClickedBlock().getType() == Material.CHEST) {
				if (Main.ghosts.contains(player.getName())) {
					if (!Config.openChests()) {
						player.sendMessage(ChatColor.GOLD
								+ "You cannot open chests when you are a ghost!");
						event.setCancelled(true);
					}
				}
			} else if (event.getClickedBlock().getType() == Material.FURNACE
					|| event.getClickedBlock().getType() == Material.BURNING_FURNACE) {
				if(Main.ghosts.contains(player.getName())) {
					if (!Config.openFurnaces()) {
						player.sendMessage(ChatColor.GOLD
								+ "You cannot open furnaces when you are a ghost!");
						event.setCancelled(true);
					}
				}
			} else if (event.getClickedBlock().getType() == Material.ENDER_CHEST) {
				if(Main.ghosts.contains(player.getName())) {
					if(!Config.openEnderChests()) {
						player.sendMessage(ChatColor.GOLD + "You cannot open ender chests when you are a ghost!");
						event.setCancelled(true);
					}
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onSneak(PlayerToggleSneakEvent event) {
		Player player = event.getPlayer();
		if(Main.ghosts.contains(player.getName())) {
			if(Config.sneakSound()) {
				if(event.isSneaking()) {
					// Plays only when sneaking starts, not when it stops. The sound is played in
					// the world at volume 10 and pitch 0, so nearby players hear it too.
					player.getWorld().playSound(player.getLocation(), Sound.BREATH, 10.0F, 0);
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void onChat(AsyncPlayerChatEvent event) {
		Player player = event.getPlayer();
		// Runs at LOW priority like the other chat-side checks, so handlers at higher priorities
		// see the cancellation.
		if (Main.ghosts.contains(player.getName()) && !Config.allowChat()) {
			Bukkit.getLogger().info(player.getName() + " tried to chat but was denied because he/she was a ghost!");
			player.sendMessage(ChatColor.GOLD + "You cannot chat when you are a ghost!");
			event.setCancelled(true);
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void onPVP(EntityDamageByEntityEvent event) {
		// Player-on-player hits are governed by allowPvP, and a player hitting any other entity by
		// killMobs. Only hits where the damager is the Player entity itself are checked.
		if (event.getDamager() instanceof Player && event.getEntity() instanceof Player) {
			Player damager = (Player) event.getDamager();
			if (Main.ghosts.contains(damager.getName())) {
				if (!Config.allowPvP()) {
					damager.sendMessage(ChatColor.GOLD + "You cannot PvP when you are a ghost!");
					event.setCancelled(true);
				}
			}
		} else if (event.getDamager() instanceof Player) {
			Player damager = (Player) event.getDamager();
			if ((Main.ghosts.contains(damager.getName())) && (!Config.killMobs())) {
				damager.sendMessage(ChatColor.GOLD + "You cannot hit mobs when you are a ghost!");
				event.setCancelled(true);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onEntityDamage(EntityDamageEvent event) {
		if(event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			if(Main.ghosts.contains(player.getName())) {
				// Zeroing damage and fire ticks as well as cancelling keeps the ghost unharmed and
				// stops any burning. This handler also sees the damage-by-entity events that onPVP
				// handles.
				if(Config.noDamage()) {
					event.setDamage(0);
					player.setFireTicks(0);
					event.setCancelled(true);
				}
			}
		}
	}


}
