/*
 * Rents out cuboid regions of a Minecraft server for Vault money and guards their blocks. onEnable
 * reads the YAML files into the in-memory maps, registers this class as its own event listener and
 * starts a once-a-minute task that counts rent time down and renews or ends each rent. Players
 * reach the purchase menus through signs, frozen NPC mobs or the command, and onInventoryClick
 * turns menu clicks into tryBuy calls. The block, piston, fire and explosion handlers all consult
 * the same regions map and each region's recorded editable blocks. Rents are written back on
 * disable, and region edits are saved by some commands and on disable.
 */
package com.ixrenor.region;

import com.sk89q.minecraft.util.commands.CommandException;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.bukkit.selections.Selection;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import net.milkbowl.vault.economy.Economy;
import net.minecraft.server.v1_8_R2.NBTTagCompound;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R2.entity.CraftEntity;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Blaze;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Witch;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts as both the plugin and its own listener, so event handlers, commands and the repeating task
 * all share the fields below.
 */
public class RegionRent extends JavaPlugin implements Listener{

	/**
	 * Backing store for rents, keyed "ownerUUID-regionName"; it is wiped and rewritten from the
	 * rents map on disable.
	 */
	YamlConfiguration recRents;
	/**
	 * Region definitions keyed by lower-cased region name, each holding location.pos1, pos2, world
	 * and spawn, plus group, editable_materials, offers and the recorded blocks.
	 */
	YamlConfiguration regionsConfig;
	/**
	 * Maps an NPC or nameplate entity UUID string to the region or group name it sells; the
	 * presence of a key is what marks an entity as an NPC.
	 */
	YamlConfiguration recNPC;
	File recRentsFile;
	File regionsFile;
	File NPCFile;
	
	/**
	 * Live Region objects built from regionsConfig; at start only regions that have a spawn are
	 * loaded, and the save command adds or replaces an entry.
	 */
	Map<String,Region> regions = new HashMap<String,Region>();
	/**
	 * One rent per player: the key is the owner UUID, which is why a second purchase is refused
	 * with over_purchase.
	 */
	Map<UUID,Rent> rents = new HashMap<UUID,Rent>();
	/**
	 * Names of rented regions, kept in step with rents so a region can be bought by only one
	 * player; the expiry, leave and failed-renewal paths each remove the name together with the
	 * rent.
	 */
	Vector<String> ownedRegions = new Vector<String>();
	/**
	 * Group name to member region names; built on enable from each region's group and edited by
	 * setGroup, removeGroup and deleteRegion.
	 */
	Map<String,List<String> > groups = new HashMap<String,List<String>>();
	/**
	 * Typed command text without slashes mapped to the command that replaces it, read from
	 * OverriteCommands in config.yml.
	 */
	Map<String,String> overriteCmd = new HashMap<String,String>(); 
	/**
	 * When true, an ended or abandoned rent calls resetRegionBlocks on its region.
	 */
	boolean resetExpiredRegion = true;
	/**
	 * Vault economy provider; static, and null until setupEconomy finds one.
	 */
	public static Economy econ = null;
	
	/////////////////////////////////////
	////       ON ENABLE         //////
	/////////////////////////////////////
	
	//Il prolettor quindi lun sotto rappresenta l'avvio del plugin, quindi quella sezione verrà eseguita ogni volta che si accende il server
	public void onEnable(){
		//codice necessario ad inserire nella cartella lil config di default in caos non esista
		File configFile = new File(getDataFolder(), "config.yml");
		// config.yml is written from the bundled defaults only when it is missing, so an existing
		// file is left as it is.
		if(!configFile.exists()){  
			this.getConfig().options().copyDefaults(true);
			this.saveConfig();
		}
		
		
		
		//codice necessario ad inserire nella cartella il file dei rent
		recRentsFile = new File(getDataFolder(), "Rents.yml");
		// loadConfiguration already reads the file when present; for a new file createNewFile
		// gives load an empty file to read, and any exception is swallowed, keeping what
		// loadConfiguration produced.
		recRents = YamlConfiguration.loadConfiguration(recRentsFile); 	//carichiamo effettivamente il file in formato yaml
		try{
			//se il file fosse esistente lo viene caricato
			if(recRentsFile.exists()){
				recRents.load(recRentsFile);
			}
			//altrom  viene prima generato con creatFile()
			else{
				recRentsFile.createNewFile();
				recRents.load(recRentsFile);
			}
		}catch(Exception e){
		}
		
		
		
		//codice necessario ad inserire nella cartella il config principale
		regionsFile = new File(getDataFolder(), "Regions.yml");
		// Same pattern as Rents.yml; if loading fails, regionsConfig may stay empty and then no
		// regions or groups are built below.
		regionsConfig = YamlConfiguration.loadConfiguration(regionsFile); 	//carichiamo effettivamente il file in formato yaml
		try{
			//se il file fosse esistente lo viene caricato
			if(regionsFile.exists()){
				regionsConfig.load(regionsFile);
			}
			//altrom  viene prima generato con creatFile()
			else{
				regionsFile.createNewFile();
				regionsConfig.load(regionsFile);
			}
		}catch(Exception e){
		}
		
		
		//codice necessario ad inserire nella cartella il file degli NPC in caso non esista
		NPCFile = new File(getDataFolder(), "NPCs.yml");
		recNPC = YamlConfiguration.loadConfiguration(NPCFile); 	//carichiamo effettivamente il file in formato yaml
		try{
			//se il file fosse esistente lo viene caricato
			if(NPCFile.exists()){
				recNPC.load(NPCFile);
			}
			//altrom  viene prima generato con creatFile()
			else{
				NPCFile.createNewFile();
				recNPC.load(NPCFile);
			}
		}catch(Exception e){
		}
		
		
		//carico le regioni nella lista trammite config regionsFile
		for(String name: regionsConfig.getKeys(false)){
			// A region whose location.spawn is missing is skipped entirely, so it is in neither
			// regions nor any group until a spawn is set and it is saved.
			if(!exist(regionsConfig.getString(name+".location.spawn"))) continue;
			Region region = new Region(this.getServer(),regionsConfig.getConfigurationSection(name));
			regions.put(name, region);
			List<String> r2 = new ArrayList<String>();
			try{
				// groups.get returns null for a group not seen yet, so isEmpty throws and the
				// catch keeps the fresh list; the first region of a group starts it. Example:
				// regions a and b in group g give groups {g=[a,b]}.
				if(!groups.get(region.group).isEmpty()){
					r2 = groups.get(region.group);
				}
			}catch(Exception w){
			}
			r2.add(name);
			groups.put(region.group, r2);
		}
		
		//carico i rent trammite config recRentFile
		for(String name: recRents.getKeys(false)){
			// Each section becomes a Rent; its region is marked owned and the rent is keyed by
			// owner UUID, so if two entries share an owner the later one replaces the earlier in
			// rents.
			Rent rent = new Rent(recRents.getConfigurationSection(name));
			ownedRegions.add(rent.regionName);
			rents.put(UUID.fromString(rent.ownerId), rent);
		}
		
		// Listeners are registered before the Vault check; if the plugin is then disabled, the
		// early return also skips the overridden commands and the countdown timer.
		this.getServer().getPluginManager().registerEvents(this, this);
		
		// Load Vault
		if (!setupEconomy()) {
			getLogger().info("Disabled due to no Vault dependency found!");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		
		//Ricavo i comandi sovrascirtti
		for(String cmd: this.getConfig().getConfigurationSection("OverriteCommands").getKeys(false)){
			// Each key under OverriteCommands is a typed command without slash, and its value is
			// the command PlayerCommand runs instead.
			overriteCmd.put(cmd,this.getConfig().getString("OverriteCommands."+cmd));
		}
		
		//Cambio se si vuole resettare i blocchi al disdamento della regione
		if(this.getConfig().getString("ResetExpiredRegion").equalsIgnoreCase("false")){
			// Only the text false, in any case, turns resets off; every other value keeps them on.
			resetExpiredRegion = false;
		}else{
			resetExpiredRegion = true;
		}
		
		// The countdown starts last, after rents are loaded, so every stored rent takes part from
		// the first decrement.
		minutes();
	}

	/////////////////////////////////////
	////       ON DISABLE        //////
	/////////////////////////////////////
	
	public void onDisable(){
		// Old keys are cleared first because keys are owner-region pairs; an entry for a rent that
		// ended or changed region would otherwise stay in the file.
		for(String key: recRents.getKeys(false)){
			recRents.set(key, null);
		}
		for(UUID key: rents.keySet()){
			// saveInConfigRent saves the file on each call; the save after the loop still writes
			// the cleared file when there are no rents at all.
			saveInConfigRent(rents.get(key));
		}
		try {
			recRents.save(recRentsFile);		//questo fa si che i dati che noi abbiamo inserito in maniera "astratta" col plugin vengano salvati in formato testo nel file
		} catch (IOException e) {
		}try {
			// Region edits that were only put into regionsConfig, such as create, setGroup or
			// deleteRegion, reach disk here.
			regionsConfig.save(regionsFile);
		} catch (IOException e) {
		}
	}	
	
	/**
	 * Writes one rent under the key owner-region, e.g. owner U and region shop give U-shop.owner,
	 * U-shop.region and so on, then saves Rents.yml; save errors are ignored.
	 */
	public void saveInConfigRent(Rent rent){
		String id = rent.ownerId+"-"+rent.regionName;
		recRents.set(id+".owner", rent.ownerId);
		recRents.set(id+".region", rent.regionName);
		recRents.set(id+".duration", rent.duration);
		recRents.set(id+".cost", rent.cost);
		recRents.set(id+".original_duration", rent.originalDuration);
		if(rent.autoReload){
			// autoReload is stored as the text true or false rather than as a boolean.
			recRents.set(id+".auto_reload",	"true");
		}else{
			recRents.set(id+".auto_reload",	"false");
		}
		
		try {recRents.save(recRentsFile);
		} catch (IOException e) {
		}
	}
	
	////
	////ECONOMY
	////
	
	private boolean setupEconomy() {
		// Returns false if Vault is absent, no Economy service is registered, the provider is null
		// or any lookup throws; onEnable disables the plugin on false.
		try{
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		if (rsp == null) {
			return false;
		}
		econ = rsp.getProvider();
		if(econ==null){
			return false;
		}
		return true;
		}catch(Exception e){
			getLogger().info("Error loading Vault! "
					+ "Plugin shutting down.");
			return false;
		}
	}
	
	////
	////COMMAND
	////

	@EventHandler
	public void PlayerCommand(PlayerCommandPreprocessEvent event){
		// The whole message with every slash removed is the lookup key, so arguments must match
		// too: /spawn looks up spawn, but /spawn home looks up "spawn home".
		Player player = event.getPlayer();
		String cmd = event.getMessage();
		if(this.overriteCmd.containsKey(cmd.replace("/", ""))){
			// Cancelling stops the typed command; player.chat with a leading slash then runs the
			// configured replacement as if the player typed it, which passes through this handler
			// again with the new text.
			event.setCancelled(true);
			player.chat("/"+this.overriteCmd.get(cmd.replace("/", "")));
		}
	}
	
	/**
	 * Lets the countdown task skip its first run, which happens at once because the task is
	 * scheduled with zero delay.
	 */
	boolean first = true;
	
	/**
	 * Schedules a repeating sync task every 1200 ticks, one minute at the normal 20 ticks per
	 * second. Each run lowers every rent by one unless its duration is -1. Example: duration 3
	 * becomes 2 after one minute, 1 after two, and on the third run, no longer above 1, the rent
	 * renews or ends.
	 */
	public void minutes(){
		  Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
		    @Override
		    public void run() {
		    	if(!first){
		    		// Iterates over a copy of the keys because ending a rent removes it from rents
		    		// inside the loop.
		    		for(UUID ownerId: new ArrayList<UUID>(rents.keySet())){
		    			if(rents.get(ownerId).duration!=-1){
		    				Rent rent = rents.get(ownerId);
		    				if(rents.get(ownerId).duration>1){
		    					rent.duration = rent.duration - 1;
		    					rents.put(ownerId, rent);
		    				}else{
		    					// getPlayer gives null for an offline owner; sendMessage then
		    					// sends nothing, since null is not among the online players.
		    					Player player = getServer().getPlayer(ownerId);
		    					// With autoReload set, tryReBuy charges the stored cost and resets
		    					// duration to originalDuration; on failure it has already removed
		    					// the rent and freed the region before the removes below run.
		    					if(rent.autoReload && tryReBuy(getServer().getOfflinePlayer(ownerId))){
		    						sendMessage(player,"succesfull_rebuy");
		    					}else{
		    						if(rent.autoReload){
		    							sendMessage(player,"fail_rebuy");
		    						}else{
		    							sendMessage(player,"expired_rent");
		    						}
		    						// The region is reset before the rent is dropped, both after a
		    						// failed renewal and after a plain expiry.
		    						if(resetExpiredRegion){
		    							regions.get(rent.regionName).resetRegionBlocks(getServer());
		    						}
			    					rents.remove(ownerId);
			    					ownedRegions.remove(rent.regionName);
		    					}
		    				}
		    			}
		    		}
		    	}else{
		    		first = false;
		    	}
		    }
		  }, 0L, 1200L);
	}
	
	/**
	 * Sends the configured Prefix, a format reset and the text under Messages.<key>; nothing is
	 * sent when the player is not currently online, which includes a null player.
	 */
	public void sendMessage(Player player,String message){
		if(this.getServer().getOnlinePlayers().contains(player)){
			player.sendMessage(this.getConfig().getString("Prefix")+ChatColor.RESET+" "+this.getConfig().getString("Messages."+message));
		}
	}
	
	/**
	 * These three helpers read config.yml at Messages.<key>, a raw path and Descriptions.<key>;
	 * each gives null when the path is missing.
	 */
	public String getMessage(String message){
		return this.getConfig().getString("Messages."+message);
	}
	
	public String getString(String message){
		return this.getConfig().getString(message);
	}
	
	public String getDescription(String message){
		return this.getConfig().getString("Descriptions."+message);
	}
	
	////
	//// Inventory Interactions
	////
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event){
		// The cast assumes a player clicked; any exception in this handler, such as a null current
		// item, is swallowed by the outer catch.
		final Player player = (Player) event.getWhoClicked(); // The player that clicked the item
		ItemStack clicked = event.getCurrentItem(); // The item that was clicked
		try{
			//Controllo l'inventario creato
			if(player.getOpenInventory().getTitle().contains("§r§e§n§t")){
		    	// Every menu this plugin opens has a title starting with the same marker prefix,
		    	// so all clicks in those menus are cancelled and no item can be taken out.
		    	event.setCancelled(true);
		    	if(clicked.hasItemMeta() && clicked.getItemMeta().hasDisplayName()){
			    	String itemName = clicked.getItemMeta().getDisplayName();
			    	
			    	// Each button's display name starts with a hidden marker set in sendMenu or
			    	// the offer menus; contains finds that marker whatever visible text follows
			    	// it.
			    	if(itemName.contains("§h§o§m§e")){//Home
			    		// Teleports to the spawn of the region the clicker rents; a player without
			    		// a rent gets a null and the outer catch ends the handler.
			    		player.teleport(regions.get(rents.get(player.getUniqueId()).regionName).spawn);
			    	}else if(itemName.contains("§s§o§f§f")){//autoReload-false
			    		Rent rent = rents.get(player.getUniqueId());
			    		rent.autoReload = false;
			    		// Reopening the menu after the toggle shows the pane for the opposite
			    		// action.
			    		rents.put(player.getUniqueId(), rent);
			    		this.sendMenu(player);
			    	}else if(itemName.contains("§s§e§o§n")){//autoReload-true	
			    		Rent rent = rents.get(player.getUniqueId());
			    		rent.autoReload = true;
			    		rents.put(player.getUniqueId(), rent);
			    		this.sendMenu(player);
			    	}else if(itemName.contains("§l§e§a§v")){//leave
			    		// Leave goes through the command so the same confirmation prompt is used.
			    		player.chat("/RegionRent leave");
			    		player.closeInventory();
			    	}else if(clicked.getType() == Material.STAINED_GLASS_PANE && itemName.contains("§o§f§f§e")){
		    			if(this.regions.containsKey(ChatColor.stripColor(player.getOpenInventory().getTitle()).replace("§t",""))){
		    				if(player.hasPermission("regionrent.region.buy") || player.isOp()){
						    	Region region = this.regions.get(ChatColor.stripColor(player.getOpenInventory().getTitle()).replace("§t", ""));
						    	// In a single-region menu offers fill slots from 0, so the clicked
						    	// slot number is the offer index.
						    	this.tryBuy(player, region, region.offers.get(event.getSlot()));
		    				}else{
		    					sendMessage(player, "insufficient_permission");
		    				}
				    	}else if(this.groups.containsKey(ChatColor.stripColor(player.getOpenInventory().getTitle()).replace("§t", ""))){
		    				try{
				    			// In a group menu each row is one region: the clay block in the
				    			// row's first slot names it, and its offers follow. Example: slot
				    			// 20 gives rowStart 18 and offerIndex 20-18-1 = 1, the second
				    			// offer of the region in the third row.
				    			int rowStart = (event.getSlot()/9)*9;
				    			String regionName = ChatColor.stripColor(player.getOpenInventory().getItem(rowStart).getItemMeta().getDisplayName());
				    			int offerIndex = event.getSlot()-rowStart-1;
					    		if(this.regions.containsKey(regionName)){
					    			if(player.hasPermission("regionrent.region.buy") || player.isOp()){
							    		Region region = this.regions.get(regionName);
							    		this.tryBuy(player, region, region.offers.get(offerIndex));
					    			}else{
		    							sendMessage(player, "insufficient_permission");
					    			}
					    		}
		    				}catch(Exception e){
		    				}
		    			}
			    	}
		    	}
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Builds the owner menu only when the player has a rent; other players get nothing. Slots: 0
	 * home, 1 remaining time from rent.getTime with TimeFormat, 2 autoreload toggle, 8 leave.
	 */
	public void sendMenu(Player player){
		if(this.rents.containsKey(player.getUniqueId())){
			Rent rent = this.rents.get(player.getUniqueId());
			Inventory homeMenu = Bukkit.createInventory(null, 9, "§r§e§n§t"+getString("Strings.menu"));
			
			ItemStack bed = new ItemStack(Material.BED, 1);
			ItemMeta metaB = bed.getItemMeta();
			metaB.setDisplayName("§h§o§m§e"+ChatColor.RED+getString("Strings.home"));
			bed.setItemMeta(metaB);
			homeMenu.setItem(0, bed);
			
			ItemStack clock = new ItemStack(Material.WATCH, 1);
			ItemMeta metaClock = clock.getItemMeta();
			metaClock.setDisplayName("§t§i§m§e"+ChatColor.BLUE+rent.getTime(this.getString("TimeFormat")));
			clock.setItemMeta(metaClock);
			homeMenu.setItem(1, clock);
			
			// The short value picks the pane colour; the pane shown is the action that flips the
			// current setting, and its marker tells onInventoryClick which way to set it.
			if(rent.autoReload){
				ItemStack offAuto = new ItemStack(Material.STAINED_GLASS_PANE, 1,(short) 14);
				ItemMeta meta = offAuto.getItemMeta();
				meta.setDisplayName("§s§o§f§f"+ChatColor.RED+getString("Strings.disable_autoreload"));
				offAuto.setItemMeta(meta);
				homeMenu.setItem(2, offAuto);
			}else{
				ItemStack onAuto = new ItemStack(Material.STAINED_GLASS_PANE, 1,(short) 5);
				ItemMeta meta = onAuto.getItemMeta();
				meta.setDisplayName("§s§e§o§n"+ChatColor.RED+getString("Strings.enable_autoreload"));
				onAuto.setItemMeta(meta);
				homeMenu.setItem(2, onAuto);
			}
			
			ItemStack leave = new ItemStack(Material.BARRIER, 1);
			ItemMeta metaLeave = leave.getItemMeta();
			metaLeave.setDisplayName("§l§e§a§v"+ChatColor.RED+getString("Strings.leave"));
			leave.setItemMeta(metaLeave);
			homeMenu.setItem(8, leave);
			
			player.openInventory(homeMenu);
		}
	}
	
	/**
	 * Opens one region's offers, one pane per offer in list order starting at slot 0, or sends
	 * insufficient_permission.
	 */
	public void sendOfferRegion(Player player,Region region){
		if(player.hasPermission("regionrent.region.buy") || player.isOp()){
			Inventory offers = Bukkit.createInventory(null, 9, "§r§e§n§t"+ChatColor.BLUE+region.name);
			// Above nine offers the size is rounded up to whole rows: 10 offers give (10+8)/9*9 =
			// 18 slots, 18 offers also 18, and 19 give 27. The click handler strips colours from
			// titles, so both title forms resolve to the same region name.
			if(region.offers.size()>9){
				offers = Bukkit.createInventory(null, (region.offers.size()+8)/9*9, "§r§e§n§t"+region.name);
			}
			int index = 0;
			byte color = 5;
			// Panes take the other colour when the region is already rented; a click still reaches
			// tryBuy, which then refuses the purchase.
			if(ownedRegions.contains(region.name)){
				color = 14;
			}
			for(Region.Offer of:region.offers){
				ItemStack offerItem = new ItemStack(Material.STAINED_GLASS_PANE, 1, color);
				ItemMeta offerMeta = offerItem.getItemMeta();
				
				String time = "";
				// Fills TimeFormat by replacing the letter for the offer's unit with the duration
				// and the other two letters with 0; with a format like Dd Hh Mm, a three-day offer
				// reads 3d 0h 0m. Unlimited offers show Strings.unlimited.
				if(of.type == Rent.rentType.DAYS){
					time = this.getString("TimeFormat").replace("D", of.duration+"").replace("M", "0").replace("H", "0");
				}else if(of.type == Rent.rentType.HOURS){
					time = this.getString("TimeFormat").replace("H", of.duration+"").replace("M", "0").replace("D", "0");
				}else if(of.type == Rent.rentType.MINUTES){
					time = this.getString("TimeFormat").replace("M", of.duration+"").replace("D", "0").replace("H", "0");
				}else if(of.type == Rent.rentType.UNLIMITED){
					time = this.getString("Strings.unlimited");
				}
				
				try{
					// The first OfferItemLore line becomes the item name and the rest its lore,
					// each with <cost>, <time> and <duration> filled; <time> and <duration>
					// receive the same text. If the list is empty, get(0) throws and the catch
					// builds a name from the time and a lore line of the cost followed by $.
					List<String> lore = this.getConfig().getStringList("OfferItemLore");
					String name = ChatColor.BLUE+lore.get(0).replace("<cost>", of.cost+"").replace("<time>", time).replace("<duration>", time);
					lore.remove(0);
					for(int i = 0; i < lore.size();i++){
						lore.set(i, lore.get(i).replace("<cost>", of.cost+"").replace("<time>", time).replace("<duration>", time));
					}
					offerMeta.setDisplayName("§o§f§f§e"+ChatColor.RED+name);
					offerMeta.setLore(lore);
					offerItem.setItemMeta(offerMeta);
				}catch(Exception e){
					String name = ChatColor.BLUE+time;
					List<String> lore = new ArrayList<String>();
					lore.add(of.cost+"$");
					offerMeta.setDisplayName("§o§f§f§e"+ChatColor.RED+name);
					offerMeta.setLore(lore);
					offerItem.setItemMeta(offerMeta);
				}
				offers.setItem(index, offerItem);
				index++;
			}
			
			player.openInventory(offers);
		}else{
			sendMessage(player,"insufficient_permission");
		}
	}
	
	/**
	 * Opens one row per region of the group, each row holding the region's clay block in its first
	 * slot and that region's offers after it.
	 */
	public void sendOfferGroup(Player player,String group){
		if(player.hasPermission("regionrent.region.buy") || player.isOp()){
			// An unknown or empty group opens nothing and sends no message.
			if(this.groups.containsKey(group) && !groups.get(group).isEmpty()){
				// The size is rows times nine, capped at six rows: 3 regions give 27 slots, 8 give
				// 54, and the loop stops once line reaches 54, so regions after the sixth get no
				// row.
				Inventory offers = Bukkit.createInventory(null, Math.min(this.groups.get(group).size(), 6)*9, "§r§e§n§t"+group);
				int line = 0;
				for(String regionName: this.groups.get(group)){
					if(line == offers.getSize()) break;
					Region region = this.regions.get(regionName);
					byte color = 5;
					if(ownedRegions.contains(region.name)){
						color = 14;
					}
					ItemStack regionItem = new ItemStack(Material.STAINED_CLAY, 1, color);
					ItemMeta regMeta = regionItem.getItemMeta();
					regMeta.setDisplayName(ChatColor.DARK_RED+regionName);
					regionItem.setItemMeta(regMeta);
					offers.setItem(line, regionItem);
					int index = 1;
					for(Region.Offer of:region.offers){
						ItemStack offerItem = new ItemStack(Material.STAINED_GLASS_PANE, 1, color);
						ItemMeta offerMeta = offerItem.getItemMeta();
						
						String time = "";
						if(of.type == Rent.rentType.DAYS){
							time = this.getString("TimeFormat").replace("D", of.duration+"").replace("M", "0").replace("H", "0");
						}else if(of.type == Rent.rentType.HOURS){
							time = this.getString("TimeFormat").replace("H", of.duration+"").replace("M", "0").replace("D", "0");
						}else if(of.type == Rent.rentType.MINUTES){
							time = this.getString("TimeFormat").replace("M", of.duration+"").replace("D", "0").replace("H", "0");
						}else if(of.type == Rent.rentType.UNLIMITED){
							time = this.getString("Strings.unlimited");
						}
						
						try{
							List<String> lore = this.getConfig().getStringList("OfferItemLore");
							String name = ChatColor.BLUE+lore.get(0).replace("<cost>", of.cost+"").replace("<time>", time).replace("<duration>", time);
							lore.remove(0);
							for(int i = 0; i < lore.size();i++){
								lore.set(i, lore.get(i).replace("<cost>", of.cost+"").replace("<time>", time).replace("<duration>", time));
							}
							offerMeta.setDisplayName("§o§f§f§e"+ChatColor.RED+name);
							offerMeta.setLore(lore);
							offerItem.setItemMeta(offerMeta);
						}catch(Exception e){
							String name = ChatColor.BLUE+time;
							List<String> lore = new ArrayList<String>();
							lore.add(of.cost+"$");
							offerMeta.setDisplayName("§o§f§f§e"+ChatColor.RED+name);
							offerMeta.setLore(lore);
							offerItem.setItemMeta(offerMeta);
						}
						// Offers go in slots line+1 onward, matching offerIndex = slot - rowStart
						// - 1 in onInventoryClick.
						offers.setItem(line+index, offerItem);
						index++;
					}
					line+=9;
				}
				player.openInventory(offers);
			}
		}else{
			sendMessage(player,"insufficient_permission");
		}
	}
	
	////
	////Protection (Block) + Interaction with sign
	////
	
	@EventHandler(ignoreCancelled=false)
	public void onPlayerInteract(PlayerInteractEvent event){
		// Works in two stages: a rent sign opens its offer menu, then left clicks and physical
		// actions inside a region follow the same editable-block rule as placing and breaking.
		// Clicks on air skip both stages.
		Player player = event.getPlayer();
		
		if(event.getAction()!=Action.LEFT_CLICK_AIR && event.getAction()!=Action.RIGHT_CLICK_AIR){
			
			try{
		    // getClickedBlock can be null; the resulting exception is caught and the protection
		    // stage still runs.
		    Material clickedBlock = event.getClickedBlock().getType();
				if (clickedBlock == Material.SIGN_POST || clickedBlock == Material.WALL_SIGN) {
			    	
			    	//cartello
			    	try{
			    		Sign sign = (Sign) event.getClickedBlock().getState();
			    		if(sign.getLine(0).replace(ChatColor.BLACK+"","").replace("§r", "").equals(getString("Prefix").replace(ChatColor.BLACK+"","").replace("§r", ""))){
			    			// Only left clicks by players with neither regionrent.sign nor op are
			    			// cancelled, which keeps them from breaking the sign; the menu still
			    			// opens for them.
			    			if(event.getAction()==Action.LEFT_CLICK_BLOCK && !player.hasPermission("regionrent.sign") && !player.isOp()){
			    				event.setCancelled(true);
			    			}
			    			
			    			if(this.regions.containsKey(ChatColor.stripColor(sign.getLine(1).toLowerCase()))){
			    				sendOfferRegion(player, this.regions.get(ChatColor.stripColor(sign.getLine(1)).toLowerCase()));
			    			}else{
			    				if(this.groups.containsKey(ChatColor.stripColor(sign.getLine(1).toLowerCase()))){
				    				sendOfferGroup(player, ChatColor.stripColor(sign.getLine(1).toLowerCase()));
				    			}
			    			}
			    		}
			    	}catch(Exception e){
			    	}
				}
			}catch(Exception e){
			}
				
		    	try{
			    	// Right clicks on blocks are never blocked here, so containers and doors stay
			    	// usable; only left clicks and physical actions go on to the region check.
			    	if(event.getAction()==Action.RIGHT_CLICK_BLOCK){
			    		return;
			    	}
			    	// The first region containing the block decides: the action is allowed only
			    	// for that region's renter and only on a block recorded by the save command
			    	// under the key x|y|z; otherwise it is cancelled.
			    	for(String key: regions.keySet()){
			    		Region region = regions.get(key);
			    		if(region.inside(event.getClickedBlock().getLocation())){
			    			if(rents.containsKey(player.getUniqueId()) && rents.get(player.getUniqueId()).regionName.equals(region.name)){
			    				if(exist(region.blocks.getString(event.getClickedBlock().getLocation().getBlockX()+"|"+
			    		    			event.getClickedBlock().getLocation().getBlockY()+"|"+
			    		    			event.getClickedBlock().getLocation().getBlockZ()))){
			    					event.setCancelled(false);
			    					return;
			    				}
			    				event.setCancelled(true);
			    				return;
			    			}else{
			    				event.setCancelled(true);
			    				return;
			    			}
			    		}
			    	}
		    	}catch(Exception e){
		    	}
		}
	}
	
	
	/**
	 * Placing in a region is allowed only for that region's renter on a recorded position; with
	 * ignoreCancelled=false this also runs on events another plugin cancelled, and
	 * setCancelled(false) with setBuild(true) can undo that.
	 */
	@EventHandler(ignoreCancelled=false)
	public void onBlockPlace(BlockPlaceEvent event){
		Player player = event.getPlayer();
		for(String key: regions.keySet()){
    		Region region = regions.get(key);
    		if(region.inside(event.getBlock().getLocation())){
    			if(rents.containsKey(player.getUniqueId()) && rents.get(player.getUniqueId()).regionName.equals(region.name)){
    				// Example: a block at 10,64,-3 is allowed only if region.blocks has a value at
    				// key 10|64|-3; exist accepts any non-null value.
    				if(exist(region.blocks.getString(event.getBlock().getLocation().getBlockX()+"|"+
    		    			event.getBlock().getLocation().getBlockY()+"|"+
    		    			event.getBlock().getLocation().getBlockZ()))){
    					event.setCancelled(false);
    					event.setBuild(true);
    					return;
    				}
    				event.setCancelled(true);
    				return;
    			}else{
    				event.setCancelled(true);
    				return;
    			}
    		}
    	}
	}
	
	/**
	 * Breaking follows the same rule as onBlockPlace: only the renter, only on recorded positions;
	 * outside every region the event is left untouched.
	 */
	@EventHandler(ignoreCancelled=false)
	public void onBlockBreak(BlockBreakEvent event){
		Player player = event.getPlayer();
		for(String key: regions.keySet()){
    		Region region = regions.get(key);
    		if(region.inside(event.getBlock().getLocation())){
    			if(rents.containsKey(player.getUniqueId()) && rents.get(player.getUniqueId()).regionName.equals(region.name)){
    				if(exist(region.blocks.getString(event.getBlock().getLocation().getBlockX()+"|"+
    		    			event.getBlock().getLocation().getBlockY()+"|"+
    		    			event.getBlock().getLocation().getBlockZ()))){
    					event.setCancelled(false);
    					return;
    				}
    				event.setCancelled(true);
    				return;
    			}else{
    				event.setCancelled(true);
    				return;
    			}
    		}
    	}
	}
	
	/**
	 * Cache of block key x|y|z to region name, built from every region's saved blocks section for
	 * the piston handlers.
	 */
	Map<String,String> regionsBlocks = new HashMap<String,String>();
	
	/**
	 * Rebuilds when asked or when empty; the save command passes true after recording new blocks.
	 * Keys hold no world, so equal coordinates in two worlds share one entry.
	 */
	public Map<String,String> getRegionsBlocks(boolean reload){
		if(reload || regionsBlocks.size()==0){
			// The empty path gives the root section, so the loop walks top-level region names and
			// skips regions without a blocks section.
			for(String key: regionsConfig.getConfigurationSection("").getKeys(false)){
				if(regionsConfig.getConfigurationSection(key+".blocks")==null) continue;
				for(String bl :regionsConfig.getConfigurationSection(key+".blocks").getKeys(false)){
					regionsBlocks.put(bl,key);
				}
			}
		}
		return regionsBlocks;
	}
	
	/**
	 * A push goes ahead only if the moved blocks and the square beyond them are either all
	 * unrecorded or all recorded for one region; a mix of both, or blocks of two regions, cancels
	 * it.
	 */
	@EventHandler
	public void onPistonEvent(BlockPistonExtendEvent e) {
	        boolean all = true;
	        boolean none = true;
	        String region = "";
	        Map<String,String> regionsBlocks = getRegionsBlocks(false);
			// region holds the owner of the last recorded block seen, so a recorded block of a
			// different region than the one before it cancels the event.
			for(Block block:e.getBlocks()){
				if(regionsBlocks.containsKey(block.getX()+"|"+block.getY()+"|"+block.getZ())){
					none = false;
					if(!region.equals("") && !region.equals(regionsBlocks.get(block.getX()+"|"+block.getY()+"|"+block.getZ()))){
						e.setCancelled(true);
					}
					region = regionsBlocks.get(block.getX()+"|"+block.getY()+"|"+block.getZ());
				}else{
					all = false;
				}
			}
	        // An empty push has no last block, and with nothing moved no target square is checked.
	        if(e.getBlocks().isEmpty()) return;
	        // The square one step past the last listed block in the push direction is checked too,
	        // e.g. pushing EAST with the last block at x=10 checks x=11.
	        Block lastBlock = e.getBlocks().get(e.getBlocks().size()-1);
	        int x = lastBlock.getX();
	        int y = lastBlock.getY();
	        int z = lastBlock.getZ();

	        if(e.getDirection()==BlockFace.DOWN){
	                y = y-1;
	        }else if(e.getDirection()==BlockFace.UP){
	                y = y+1;
	        }else if(e.getDirection()==BlockFace.EAST){
                    x = x+1;
	        }else if(e.getDirection()==BlockFace.WEST){
                    x = x-1;
	        }else if(e.getDirection()==BlockFace.SOUTH){
                    z = z+1;
	        }else if(e.getDirection()==BlockFace.NORTH){
                    z = z-1;
	        }
	        
	        if(regionsBlocks.containsKey(x+"|"+y+"|"+z)){
				none = false;
				if(!region.equals("") && !region.equals(regionsBlocks.get(x+"|"+y+"|"+z))){
					e.setCancelled(true);
					return;
				}
			}else{
				all = false;
			}

	        // With the target counted, all stays true only if every square was recorded, and none
	        // only if no square was.
	        if(!all && !none){
	                e.setCancelled(true);
        	}

}

    /**
     * Non-sticky pistons pull no blocks, so only sticky retractions are checked, with the same
     * all-or-none rule over the pulled blocks.
     */
    @EventHandler
    public void onPistonEvent(BlockPistonRetractEvent e) {
            if(!e.isSticky()) return;
            boolean all = true;
	        boolean none = true;
	        String region = "";
	        Map<String,String> regionsBlocks = getRegionsBlocks(false);
			for(Block block:e.getBlocks()){
				if(regionsBlocks.containsKey(block.getX()+"|"+block.getY()+"|"+block.getZ())){
					none = false;
					if(!region.equals("") && !region.equals(regionsBlocks.get(block.getX()+"|"+block.getY()+"|"+block.getZ()))){
						e.setCancelled(true);
					}
					region = regionsBlocks.get(block.getX()+"|"+block.getY()+"|"+block.getZ());
				}else{
					all = false;
				}
			}

            if(!all && !none){
                    e.setCancelled(true);
            }

    }
	
	/**
	 * Fire may destroy only recorded editable blocks inside a region; any other block in a region
	 * is kept from burning, and outside all regions nothing changes.
	 */
	@EventHandler
	public void onBurnEvent(BlockBurnEvent event){
		for(String key: regions.keySet()){
    		Region region = regions.get(key);
    		if(region.inside(event.getBlock().getLocation())){
				if(exist(region.blocks.getString(event.getBlock().getLocation().getBlockX()+"|"+
    		    	event.getBlock().getLocation().getBlockY()+"|"+
    		    	event.getBlock().getLocation().getBlockZ()))){
					event.setCancelled(false);
					return;
				}
				event.setCancelled(true);
				return;
    		}
    	}
	}
	
	/**
	 * If any block in the blast list lies in a region, that block is taken off the list and the
	 * whole explosion is cancelled, so no block is destroyed, even outside regions; errors from
	 * inside are ignored per region.
	 */
	@EventHandler
	public void onExplode(EntityExplodeEvent e){
		Iterator<Block> iter = e.blockList().iterator();
		while(iter.hasNext()){
			Block block = iter.next();
	    	for(String key: regions.keySet()){
	    		Region region = regions.get(key);
	    		try{
					if(region.inside(block.getLocation())){
						iter.remove();
						e.setCancelled(true);
						return;
					}
	    		}catch(Exception w){}
	    	}
		}
	}
	
	/**
	 * Reads the player's WorldEdit selection through WorldGuard's getWorldEdit, so WorldGuard must
	 * be installed; returns null after a CommandException.
	 */
	public Selection getArea(Player player){
	      WorldGuardPlugin worldGuard = (WorldGuardPlugin) getServer().getPluginManager().getPlugin("WorldGuard");
	      try{
	          WorldEditPlugin worldEdit = worldGuard.getWorldEdit();
	          return worldEdit.getSelection(player);
	      }catch (CommandException e) {
	              e.printStackTrace(); 
	      }
	      return null;
	}
	
	/**
	 * Players who were shown the leave prompt; leave true is honoured only for them.
	 */
	Vector<Player> confirmingLeave = new Vector<Player>();
	
	/**
	 * Handles player senders only, dispatching on args[0]: no arguments opens the owner menu, then
	 * home, autorenew, leave, buy, help or info, NPC and region subcommands. A console sender
	 * falls straight to the final return.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		int arg=0;
		try{
			arg = args.length;
		}catch(Exception e){}
		
		if(sender instanceof Player){
			Player player = (Player) sender;
			
			if(arg==0){
				this.sendMenu(player);
			}else
				if(args[0].equalsIgnoreCase("home")){
					if(this.rents.containsKey(player.getUniqueId())){
						player.teleport(regions.get(rents.get(player.getUniqueId()).regionName).spawn);
					}else{
						sendMessage(player,"not_owner");
					}
				}else
					if(args[0].equalsIgnoreCase("autorenew") || args[0].equalsIgnoreCase("autoreload")){
						if(this.rents.containsKey(player.getUniqueId())){
							// autorenew without a value prints usage; true sets the flag without a
							// message, false sets it and reports set_autorenew_false, and any
							// other word does nothing.
							if(arg<=1){
								player.sendMessage(ChatColor.BLUE+"/regionRent autorenew <true/false>");
								return true;
							}
							if (args[1].equalsIgnoreCase("true")){
								Rent rent = this.rents.get(player.getUniqueId());
								rent.autoReload = true;
								rents.put(player.getUniqueId(), rent);
							}else{
								if (args[1].equalsIgnoreCase("false")){
									Rent rent = this.rents.get(player.getUniqueId());
									rent.autoReload = false;
									rents.put(player.getUniqueId(), rent);
									sendMessage(player,"set_autorenew_false");
								}
							}
						}else{
							sendMessage(player,"not_owner");
						}
					}else						
					if(args[0].equalsIgnoreCase("leave") || args[0].equalsIgnoreCase("withdrawal")){
						if(this.rents.containsKey(player.getUniqueId())){
							if(arg<=1){
								// Builds a tellraw JSON line with clickable [Yes] and [No] that
								// run leave true or leave false, and runs it from the console so
								// only this player sees it.
								String confirm = this.getConfig().getString("Prefix")+ChatColor.RESET+" "+this.getConfig().getString("Messages.confirm_leave")+" ";
								String message = "tellraw " +player.getName()+ 
										" [\"\",{\"text\":\""+confirm+"  \"},{\"text\":\"[Yes]\",\"color\":\"green\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/regionRent leave true\"}},{\"text\":\"[No]\",\"color\":\"red\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/regionRent leave false\"}}]";

								getServer().dispatchCommand(getServer().getConsoleSender(), message);
								this.confirmingLeave.add(player);
							}else
							if (args[1].equalsIgnoreCase("true") && this.confirmingLeave.contains(player)){
								Rent rent = this.rents.get(player.getUniqueId());
								if(resetExpiredRegion){
									regions.get(rent.regionName).resetRegionBlocks(this.getServer());
								}
								this.rents.remove(player.getUniqueId());
								this.ownedRegions.remove(rent.regionName);
								sendMessage(player,"succesfull_leave_region");
							}else{
								if (args[1].equalsIgnoreCase("false") && this.confirmingLeave.contains(player)){
									this.confirmingLeave.remove(player);
								}
							}
						}else{
							sendMessage(player,"not_owner");
						}
					}else
						if(args[0].equalsIgnoreCase("buy")){
							// The outer check lets regionrent.region.buy through, but the inner
							// check at the purchase needs regionrent.command.buy or op, so a
							// holder of only the menu permission gets insufficient_permission
							// there.
							if(player.hasPermission("regionrent.command.buy")|| player.hasPermission("regionrent.region.buy") || player.isOp()){
								if(arg <= 1){
									player.sendMessage(ChatColor.BLUE+"/regionRent buy <nome> [offer]");
									return true;
								}
								String name = args[1].toLowerCase();
								if(!this.rents.keySet().contains(player.getUniqueId())){
									if(regions.containsKey(name)){
										Region region = regions.get(name);
										if(!ownedRegions.contains(region.name)){
											if(player.hasPermission("regionrent.command.buy") || player.isOp()){
												if(region.offers.size()>0){
													// With only a region name the offer menu opens
													// instead, and its clicks reach tryBuy through
													// onInventoryClick.
													if(arg == 2){
														
														sendOfferRegion(player,region);
														
														return true;
													}
													int index = 0;
													try{
														// A non-number leaves index 0, so /regionRent buy
														// shop abc buys the first offer; a number outside 0
														// to size-1 prints the usage.
														index = Integer.parseInt(args[2]);
													}catch(Exception e){
													}
													if(index < 0 || index >= region.offers.size()){
														player.sendMessage(ChatColor.BLUE+"/regionRent buy <nome> [offer]");
														return true;
													}
													this.tryBuy(player,region,region.offers.get(index));
												}else{
													sendMessage(player,"not_available_region");
												}
											}else{
												sendMessage(player,"insufficient_permission");
												return true;
											}
										}else{
											sendMessage(player,"not_available_region");
											return true;
										}
									}else{
										sendMessage(player,"not_available_region");
									}
								}else{
									sendMessage(player,"over_purchase");
								}
							}else{
								sendMessage(player,"insufficient_permission");
								return true;
							}
						}else
							if(args[0].equals("info") || args[0].equals("help")){
								String name = player.getName();
								
								if(arg>1){
									if(args[1].equals("2")){
										// Page 2 lists region editing; a player without edit
										// rights but with regionrent.NPC is shown the NPC lines
										// instead, labelled page 3.
										if(!player.hasPermission("regionrent.region.edit") && !player.isOp()){
											if(player.hasPermission("regionrent.NPC")){
												String message = "tellraw "+name +" [\"\",{\"text\":\""+ChatColor.RED+"Info [page:3]  \"},{\"text\":\"[<]\",\"color\":\"gold\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/regionRent help 2\"}},{\"text\":\"[>]\",\"color\":\"gray\"}]";
												getServer().dispatchCommand(getServer().getConsoleSender(), message);
												player.sendMessage(ChatColor.BLUE+"-/RegionRent NPC createNPC,create "+ChatColor.DARK_AQUA+"<RegionName/GroupName> <entityType> [NPCname]"+ChatColor.AQUA+this.getDescription("createNPC"));
												player.sendMessage(ChatColor.BLUE+"-/RegionRent NPC removeNPC "+ChatColor.AQUA+this.getDescription("removeNPC"));
											}
										}else{
											String message;
											if(!player.hasPermission("regionrent.NPC") && !player.isOp()){
												message = "tellraw "+name +" [\"\",{\"text\":\""+ChatColor.RED+"Info [page:2]  \"},{\"text\":\"[<]\",\"color\":\"gold\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/regionRent help\"}},{\"text\":\"[>]\",\"color\":\"gray\"}]";
											}else{
												message = "tellraw "+name +" [\"\",{\"text\":\""+ChatColor.RED+"Info [page:2]  \"},{\"text\":\"[<]\",\"color\":\"gold\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/regionRent help\"}},{\"text\":\"[>]\",\"color\":\"gold\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/regionRent help 3\"}}]";
											}
											getServer().dispatchCommand(getServer().getConsoleSender(), message);
											player.sendMessage(ChatColor.BLUE+"-/RegionRent region create,crateRegion "+ChatColor.DARK_AQUA+"<regionName> "+ChatColor.AQUA+this.getDescription("createRegion"));
											player.sendMessage(ChatColor.BLUE+"-/RegionRent region spawn,setSpawn "+ChatColor.DARK_AQUA+"<regionName> "+ChatColor.AQUA+this.getDescription("setSpawn"));
											player.sendMessage(ChatColor.BLUE+"-/RegionRent region offers "+ChatColor.DARK_AQUA+"<regionName> "+ChatColor.AQUA+this.getDescription("offers"));
											player.sendMessage(ChatColor.BLUE+"-/RegionRent region addOffer "+ChatColor.DARK_AQUA+"<regionName> <Days/Minutes/Hours/Unlimited> <cost> [duration] "+ChatColor.AQUA+this.getDescription("addOffer"));
											player.sendMessage(ChatColor.BLUE+"-/RegionRent region setEditable "+ChatColor.DARK_AQUA+"<regionName> <BlockType/BlockId> <true/false> "+ChatColor.AQUA+this.getDescription("setEditable"));
											player.sendMessage(ChatColor.BLUE+"-/RegionRent region setArea "+ChatColor.DARK_AQUA+"<regionName> "+ChatColor.AQUA+this.getDescription("setArea"));
											player.sendMessage(ChatColor.BLUE+"-/RegionRent region deleteRegion,delete "+ChatColor.DARK_AQUA+"<regionName> "+ChatColor.AQUA+this.getDescription("deleteRegion"));
										}
									}
									// Page 3 shows save and group lines to editors and NPC lines
									// to NPC holders; players with neither see nothing.
									if(args[1].equals("3")){
										if(player.hasPermission("regionrent.NPC") || player.hasPermission("regionrent.region.edit") || player.isOp()){
											
											String message = "tellraw "+name +" [\"\",{\"text\":\""+ChatColor.RED+"Info [page:3]  \"},{\"text\":\"[<]\",\"color\":\"gold\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/regionRent help 2\"}},{\"text\":\"[>]\",\"color\":\"gray\"}]";
											getServer().dispatchCommand(getServer().getConsoleSender(), message);
											
											if(player.hasPermission("regionrent.region.edit") || player.isOp()){
												player.sendMessage(ChatColor.BLUE+"-/RegionRent region save "+ChatColor.DARK_AQUA+"<regionName> "+ChatColor.AQUA+this.getDescription("save"));
												player.sendMessage(ChatColor.BLUE+"-/RegionRent region setGroup "+ChatColor.DARK_AQUA+"<regionName> "+ChatColor.AQUA+this.getDescription("setGroup"));
												player.sendMessage(ChatColor.BLUE+"-/RegionRent region removeGroup "+ChatColor.DARK_AQUA+"<regionName> "+ChatColor.AQUA+this.getDescription("removeGroup"));
											}
											if(player.hasPermission("regionrent.NPC") || player.isOp()){
												player.sendMessage(ChatColor.BLUE+"-/RegionRent NPC createNPC,create "+ChatColor.DARK_AQUA+"<RegionName/GroupName> <entityType> [NPCname] "+ChatColor.AQUA+this.getDescription("createNPC"));
												player.sendMessage(ChatColor.BLUE+"-/RegionRent NPC removeNPC "+ChatColor.AQUA+this.getDescription("removeNPC"));
											}
										}
									}
								}else{
									String message;
									// Page 1 lists the player commands, and its next arrow is
									// clickable only for those who can see page 2.
									if(!player.hasPermission("regionrent.NPC") && !player.hasPermission("regionrent.region.edit") && !player.isOp()){
										message = "tellraw "+name +" [\"\",{\"text\":\""+ChatColor.RED+"Info [page:1]  \"},{\"text\":\"[<]\",\"color\":\"gray\"},{\"text\":\"[>]\",\"color\":\"gray\"}]";
									}else{
										message = "tellraw "+name +" [\"\",{\"text\":\""+ChatColor.RED+"Info [page:1]  \"},{\"text\":\"[<]\",\"color\":\"gray\"},{\"text\":\"[>]\",\"color\":\"gold\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/regionRent help 2\"}}]";
									}
									getServer().dispatchCommand(getServer().getConsoleSender(), message);
									player.sendMessage(ChatColor.BLUE+"-/RegionRent info,help "+ChatColor.DARK_AQUA+"[page]"+ChatColor.AQUA+this.getDescription("help"));
									player.sendMessage(ChatColor.BLUE+"-/RegionRent "+ChatColor.AQUA+this.getDescription("rent"));
									player.sendMessage(ChatColor.BLUE+"-/RegionRent buy "+ChatColor.DARK_AQUA+"<regionName> [offerID] "+ChatColor.AQUA+this.getDescription("buy"));
									player.sendMessage(ChatColor.BLUE+"-/RegionRent home "+ChatColor.AQUA+this.getDescription("home"));
									player.sendMessage(ChatColor.BLUE+"-/RegionRent autorenew "+ChatColor.DARK_AQUA+"<true/false> "+ChatColor.AQUA+this.getDescription("autorenew"));
									player.sendMessage(ChatColor.BLUE+"-/RegionRent leave "+ChatColor.AQUA+this.getDescription("leave"));
								}
							}else
								if(args[0].equalsIgnoreCase("NPC") && arg > 1){
									if(args[1].equalsIgnoreCase("createNPC") || args[1].equalsIgnoreCase("create")){
										if(player.hasPermission("regionrent.NPC") || player.isOp()){
											// Needs at least a target and an entity type:
											// /regionRent NPC create shop villager gives arg 4.
											if(arg <= 3){
												player.sendMessage(ChatColor.BLUE+"/regionRent NPC createNPC <regionName/groupName> <entityType> [NPCname]");
												return true;
											}
											String name = args[2].toLowerCase();
											// The target is lower-cased and must name a region or
											// a group.
											if(regions.containsKey(name) || groups.containsKey(name)){	
												String typ = args[3];
												EntityType type = EntityType.ZOMBIE;
												
												Entity entity = null;
												Zombie zombie;
												Skeleton skeleton;
												PigZombie pigZombie;
												Villager villager;
												Blaze blaze;
												Creeper creeper;
												Witch witch;
												
												// Zombie, skeleton and pig zombie copy the creator's
												// armour and held item, villager and witch only the
												// held item, blaze and creeper nothing; a failure to
												// set the held item is ignored.
												if(typ.toLowerCase().equals("zombie")){
													type = EntityType.ZOMBIE;
													zombie = (Zombie) player.getWorld().spawnEntity(player.getLocation(), type);
													zombie.getEquipment().setArmorContents(player.getInventory().getArmorContents());
													try{zombie.getEquipment().setItemInHand(player.getItemInHand());}catch(Exception e){}
													entity = zombie;
												}
												else
													if(typ.toLowerCase().equals("skeleton")){
														type = EntityType.SKELETON;
														skeleton = (Skeleton) player.getWorld().spawnEntity(player.getLocation(), type);
														skeleton.getEquipment().setArmorContents(player.getInventory().getArmorContents());
														try{skeleton.getEquipment().setItemInHand(player.getItemInHand());}catch(Exception e){}
														entity = skeleton;
													}
													else
														if(typ.toLowerCase().equals("pigzombie")){
															type = EntityType.PIG_ZOMBIE;
															pigZombie = (PigZombie) player.getWorld().spawnEntity(player.getLocation(), type);
															pigZombie.getEquipment().setArmorContents(player.getInventory().getArmorContents());
															try{pigZombie.getEquipment().setItemInHand(player.getItemInHand());}catch(Exception e){}
															entity = pigZombie;
														}
														else
															if(typ.toLowerCase().equals("villager")){
																type = EntityType.VILLAGER;
																villager = (Villager) player.getWorld().spawnEntity(player.getLocation(), type);
																try{villager.getEquipment().setItemInHand(player.getItemInHand());}catch(Exception e){}
																entity = villager;
															}
															else
																if (typ.toLowerCase().equals("blaze")){
																	type = EntityType.BLAZE;
																	blaze = (Blaze) player.getWorld().spawnEntity(player.getLocation(), type);
																	entity = blaze;
																}
																else
																	if (typ.toLowerCase().equals("creeper")){
																		type = EntityType.CREEPER;
																		creeper = (Creeper) player.getWorld().spawnEntity(player.getLocation(), type);
																		entity = creeper;
																	}
																	else
																		if(typ.toLowerCase().equals("witch")){
																			type = EntityType.WITCH;
																			witch = (Witch) player.getWorld().spawnEntity(player.getLocation(), type);
																			try{witch.getEquipment().setItemInHand(player.getItemInHand());}catch(Exception e){}
																			entity = witch;
																		}else{
																			// An unrecognised type name keeps type ZOMBIE and
																			// spawns a plain zombie with no copied equipment.
																			entity = player.getWorld().spawnEntity(player.getLocation(), type);
																		}
												
												// The mob has its AI switched off so it stays where
												// the player stood, and its UUID is recorded against
												// the target name.
												freezeEntity(entity);
												recNPC.set(entity.getUniqueId()+"", name);
												// A fifth argument adds an invisible, gravity-free
												// armour stand at the same spot showing that text as
												// its name; it is recorded with the same target, so
												// removal by removeNPC or by a hit finds it with the
												// mob.
												if(arg >= 5){
													ArmorStand armorS = (ArmorStand) player.getWorld().spawnEntity(player.getLocation(), EntityType.ARMOR_STAND);
													armorS.setVisible(false);
													armorS.setCustomName(ChatColor.BLUE+args[4]);
													armorS.setCustomNameVisible(true);
													armorS.setGravity(false);
									                recNPC.set(armorS.getUniqueId()+"", name);
												}
												sendMessage(player, "succesfull_creation_npc");
												
												try {
													recNPC.save(NPCFile);
												} catch (IOException e) {
													e.printStackTrace();
												}
											}else{
												sendMessage(player, "inexistent_region");
												return true;
											}
										}else{
											sendMessage(player, "insufficient_permission");
											return true;
										}
									}else if(args[1].equalsIgnoreCase("removeNPC")){
										if(player.hasPermission("regionrent.NPC") || player.isOp()){
											// Removes recorded entities within 2 blocks of the
											// player, at most two, which fits one mob plus its
											// nameplate; each removal saves NPCs.yml. Two removals
											// report success at once; after the loop exactly one
											// also reports success, and none reports
											// NPC_not_found.
											int i = 0;
											for(Entity entity : player.getNearbyEntities(2, 2, 2) ){
									            try{
									            	if(recNPC.getKeys(false).contains(entity.getUniqueId()+"")){
									 	    		   	recNPC.set(entity.getUniqueId()+"", null);
									 	    		   	// The entity itself disappears on a later tick
									 	    		   	// through removeEntity.
									 	    		   	removeEntity(entity);
									 	    		   	try {
									 						recNPC.save(NPCFile);
									 					} catch (IOException e) {
									 					}
									 	    		   	i++;
									 	    		   	if(i==2){
									 	    		   		sendMessage(player, "succesfull_delete_npc");
									 	    		   		return true;
									 	    		   	}
									 			}									            	
									            }catch(Exception ee){}
									        }
											if(i==1){
											 	sendMessage(player, "succesfull_delete_npc");
											}else{
												sendMessage(player, "NPC_not_found");
											}
										}else{
											sendMessage(player, "insufficient_permission");
											return true;
										}
									}else{
										sendMessage(player, "inexistent_command");
									}
								}else
									if(args[0].equalsIgnoreCase("region") && arg > 1){
										// Creates only the config entry: the selection's corners
										// as strings, its world and a default editable list of
										// AIR. The region goes live only after setSpawn and save.
										if(args[1].equalsIgnoreCase("createRegion") || args[1].equalsIgnoreCase("create") || args[1].equalsIgnoreCase("new")){
											if(player.hasPermission("regionrent.region.edit") || player.isOp()){
												if(arg <= 2){
													player.sendMessage(ChatColor.BLUE+"/regionRent region createRegion <nome>");
													return true;
												}
												String name = args[2].toLowerCase();
												try{
													Selection sel = this.getArea(player);
													// A missing selection makes this line throw, and the
													// catch below reports invalid_selection.
													if(!sel.equals(null)){
														List<String> pos1 = new ArrayList<String>();
														// Minimum and maximum points make pos1 the low
														// corner and pos2 the high one on every axis, which
														// the save loops and the inside checks rely on.
														pos1.add(sel.getMinimumPoint().getBlockX()+"");
														pos1.add(sel.getMinimumPoint().getBlockY()+"");
														pos1.add(sel.getMinimumPoint().getBlockZ()+"");
														
														List<String> pos2 = new ArrayList<String>();
														pos2.add(sel.getMaximumPoint().getBlockX()+"");
														pos2.add(sel.getMaximumPoint().getBlockY()+"");
														pos2.add(sel.getMaximumPoint().getBlockZ()+"");
														
														regionsConfig.set(name+".location.pos1", pos1);
														regionsConfig.set(name+".location.pos2", pos2);
														regionsConfig.set(name+".location.world", sel.getMaximumPoint().getWorld().getName());
														List<String> m = new ArrayList<String>();
														m.add("AIR");
														regionsConfig.set(name+".editable_materials", m);
														sendMessage(player,"succesfull_creation_region");
													}else{
														sendMessage(player,"invalid_selection");
													}
												}catch(Exception w){
													sendMessage(player,"invalid_selection");
												}
											}else{
												sendMessage(player,"insufficient_permission");
												return true;
											}
										} else
											if(args[1].equalsIgnoreCase("setArea") || args[1].equalsIgnoreCase("area")){
												if(player.hasPermission("regionrent.region.edit") || player.isOp()){
													if(arg <= 2){
														player.sendMessage(ChatColor.BLUE+"/regionRent region setArea <nome>");
														return true;
													}
													try{
														String name = args[2].toLowerCase();
														// exist on the bare region name is the test, used by
														// every region subcommand, that an entry for that
														// region is present in the config.
														if(exist(regionsConfig.getString(name))){
															Selection sel = this.getArea(player);
															if(!sel.equals(null)){
																List<String> pos1 = new ArrayList<String>();
																pos1.add(sel.getMinimumPoint().getBlockX()+"");
																pos1.add(sel.getMinimumPoint().getBlockY()+"");
																pos1.add(sel.getMinimumPoint().getBlockZ()+"");
																
																List<String> pos2 = new ArrayList<String>();
																pos2.add(sel.getMaximumPoint().getBlockX()+"");
																pos2.add(sel.getMaximumPoint().getBlockY()+"");
																pos2.add(sel.getMaximumPoint().getBlockZ()+"");
																
																regionsConfig.set(name+".location.pos1", pos1);
																regionsConfig.set(name+".location.pos2", pos2);
																regionsConfig.set(name+".location.world", sel.getMaximumPoint().getWorld().getName());
																if(regions.keySet().contains(name)){
																	Region region = new Region(this.getServer(),regionsConfig.getConfigurationSection(name));
																	regions.put(name, region);
																}
																sendMessage(player,"succesfull_set_area");
															}else{
																sendMessage(player,"invalid_selection");
															}
														}else{
															sendMessage(player,"inexistent_region");
														}
													}catch(Exception w){
														sendMessage(player,"invalid_selection");
													}
												}else{
													sendMessage(player,"insufficient_permission");
													return true;
												}
											}else
												if(args[1].equalsIgnoreCase("removeGroup")){
													if(player.hasPermission("regionrent.region.edit") || player.isOp()){
														if(arg <= 2){
															player.sendMessage(ChatColor.BLUE+"/regionRent region removeGroup <nome>");
															return true;
														}
														String name = args[2].toLowerCase();
														// Clears the group in config and removes the name
														// from that group's list; a group left empty stays
														// in groups as an empty list, which sendOfferGroup
														// treats as nothing to show.
														if(exist(regionsConfig.getString(name))){	
															String groupName = regionsConfig.getString(name+".group");
															regionsConfig.set(name+".group", null);
															List<String> reg = new ArrayList<String>();
															try{
																if(!groups.get(groupName).isEmpty()){
																	reg = groups.get(groupName);
																}
															}catch(Exception oo){}
															reg.remove(name);
															groups.put(groupName, reg);
															if(regions.keySet().contains(name)){
																Region region = regions.get(name);
																try{
																	List<String> r2 = groups.get(region.group);
																	r2.remove(name);
																	groups.put(region.group, r2);
																}catch(Exception e){}
																regions.put(name, region);
															}
															sendMessage(player,"succesfull_remove_group");
														}else{
															sendMessage(player,"inexistent_region");
														}
													}else{
														sendMessage(player,"insufficient_permission");
														return true;
													}
												}else
												if(args[1].equalsIgnoreCase("save")){
													if(player.hasPermission("regionrent.region.edit") || player.isOp()){
														if(arg <= 2){
															player.sendMessage(ChatColor.BLUE+"/regionRent region save <nome>");
															return true;
														}
														String name = args[2].toLowerCase();
														if(exist(regionsConfig.getString(name))){
															if(this.ownedRegions.contains(name)){
																sendMessage(player,"owned_region");
																return true;
															}else{
																if(!exist(regionsConfig.getString(name+".location.pos1"))){
																	sendMessage(player,"invalid_selection");
																	return true;
																}
																if(!exist(regionsConfig.getString(name+".location.pos2"))){
																	sendMessage(player,"invalid_selection");
																	return true;
																}
																if(!exist(regionsConfig.getString(name+".location.spawn"))){
																	sendMessage(player,"invalid_regionSpawn");
																	return true;
																}
															}
															
															// Scans every block of the box, bounds included, and
															// records each whose material name is in
															// editable_materials under blocks.x|y|z with its
															// coordinates and type. Example: corners 0,60,0 and
															// 1,61,1 give 2*2*2 = 8 checks. Entries from an
															// earlier save stay, as nothing is cleared first.
															Region region = new Region(this.getServer(),regionsConfig.getConfigurationSection(name));
															List<String> m = regionsConfig.getStringList(name+".editable_materials");
															for(int x = region.pos1.get(0); x<= region.pos2.get(0); x++){
												    		    for(int y = region.pos1.get(1); y<= region.pos2.get(1); y++){
												    		    	for(int z = region.pos1.get(2); z<= region.pos2.get(2); z++){
												    		    		Location loc = new Location(this.getServer().getWorld(region.worldName),x,y,z);
												    		    		Block block = this.getServer().getWorld(region.worldName).getBlockAt(loc);
												    		    		if(m.contains(block.getType().name())){
												    		    			String blockName = x+"|"+y+"|"+z;
																			regionsConfig.set(name+".blocks."+blockName+".x", x);
																			regionsConfig.set(name+".blocks."+blockName+".y", y);
																			regionsConfig.set(name+".blocks."+blockName+".z", z);
																			regionsConfig.set(name+".blocks."+blockName+".type", block.getType().name());
												    		    		}
												    		    	}
												    		    }
												    		}
															
															// The new block set goes to the Region used by the
															// protection handlers, and the piston cache is
															// rebuilt from the config.
															region.setBlock(regionsConfig.getConfigurationSection(name+".blocks"));
															regions.put(name, region);
															sendMessage(player,"succesfull_save_region");
															
															getRegionsBlocks(true);
															
															try {
																regionsConfig.save(regionsFile);
															} catch (IOException ex) {
															}	
														}else{
															sendMessage(player,"inexistent_region");
														}
													}else{
														sendMessage(player,"insufficient_permission");
														return true;
													}
												}else
												if(args[1].equalsIgnoreCase("setSpawn") || args[1].equalsIgnoreCase("spawn")){
													if(player.hasPermission("regionrent.region.edit") || player.isOp()){
														if(arg <= 2){
															player.sendMessage(ChatColor.BLUE+"/regionRent region setSpawn <nome>");
															return true;
														}
														String name = args[2].toLowerCase();
														if(exist(regionsConfig.getString(name))){
															List<String> sp = new ArrayList<String>();
															sp.add(player.getLocation().getBlockX()+"");
															sp.add(player.getLocation().getBlockY()+"");
															sp.add(player.getLocation().getBlockZ()+"");
															regionsConfig.set(name+".location.spawn", sp);
															if(regions.keySet().contains(name)){
																Region region = new Region(this.getServer(),regionsConfig.getConfigurationSection(name));
																regions.put(name, region);
															}
															sendMessage(player,"succesfull_setted_spawn");
														}else{
															sendMessage(player,"inexistent_region");
														}
													}else{
														sendMessage(player,"insufficient_permission");
														return true;
													}
												}else
													if(args[1].equalsIgnoreCase("setEditable")){
														if(player.hasPermission("regionrent.region.edit") || player.isOp()){
															if(arg <= 4){
																player.sendMessage(ChatColor.BLUE+"/regionRent region setEditable <nome> <BlockType> <true/false>");
																return true;
															}
															String name = args[2].toLowerCase();
															if(exist(regionsConfig.getString(name))){
																String mat = args[3];
																boolean editable = true;
																if(args[4].equalsIgnoreCase("true")){
																	editable = true;
																}else
																	if(args[4].equalsIgnoreCase("false")){
																		editable = false;
																	}else{
																		player.sendMessage(ChatColor.BLUE+"/regionRent setEditable <nome> <BlockType> <true/false>");
																		// Returning false marks the command as failed after
																		// the usage line is sent.
																		return false;
																	}
																Material material;
																try{material = Material.getMaterial(Integer.parseInt(mat));
																}catch(Exception e){
																	try{
																		material = Material.getMaterial(mat);
																	}catch(Exception el){
																		material = Material.AIR;
																	}
																}
																if(material == null){
																	material = Material.AIR;
																}
																
																// Only the list in config changes; blocks already
																// recorded stay as they are until the region is
																// saved again.
																List<String> m = regionsConfig.getStringList(name+".editable_materials");
																if(editable && !m.contains(material.name())){
																	m.add(material.name());
																	regionsConfig.set(name+".editable_materials", m);
																	sendMessage(player,"set_editable_true");
																}else{
																	if(editable && m.contains(material.name())){
																		sendMessage(player,"alredy_editable_true");
																	}else{
																		if(!editable && m.contains(material.name())){
																			m.remove(material.name());
																			regionsConfig.set(name+".editable_materials", m);
																			sendMessage(player,"set_editable_false");
																		}else{
																			if(!editable && !m.contains(material.name())){
																				sendMessage(player,"alredy_editable_false");
																			}
																		}
																	}
																}
															}else{
																sendMessage(player,"inexistent_region");
															}
														}else{
															sendMessage(player,"insufficient_permission");
															return true;
														}
													}else
														if(args[1].equals("deleteRegion")|| args[1].equals("delete")){
															if(player.hasPermission("regionrent.region.edit") || player.isOp()){
																if(arg <= 2){
																	return true;
																}
																String name = args[2].toLowerCase();
																if(exist(regionsConfig.getString(name))){
																	if(this.ownedRegions.contains(name)){
																		sendMessage(player,"owned_region");
																		return true;
																	}
																	if(regions.keySet().contains(name)){
																		regions.remove(name);
																	}
																	if(groups.containsKey(regionsConfig.getString(name+".group"))){
																		groups.get(regionsConfig.getString(name+".group")).remove(name);
																	}
																	regionsConfig.set(name, null);
																	sendMessage(player,"succesfull_delete_region");
																}else{
																	sendMessage(player,"inexistent_region");
																}
															}else{
																sendMessage(player,"insufficient_permission");
																return true;
															}
														}else
														if(args[1].equalsIgnoreCase("addOffer")){
															if(player.hasPermission("regionrent.region.edit") || player.isOp()){
																if(arg <= 2){
																	player.sendMessage(ChatColor.BLUE+"/regionRent region addOffer <nome> <cost> <Days/Minutes/Hours/Unlimited> [duration]");
																	return true;
																}
																try{
																	String name = args[2].toLowerCase();
																	if(exist(regionsConfig.getString(name))){
																		
																		double cost = Double.parseDouble(args[3]);
																		String type = args[4];
																		Rent.rentType.valueOf(type.toUpperCase(Locale.ROOT)); //an unknown type throws: the usage is shown
																		// Unlimited offers store duration -1 and need no
																		// sixth argument.
																		int duration=-1;
																		
																		if(!type.equalsIgnoreCase("unlimited")){
																			duration = Integer.parseInt(args[5]);
																		}
																		
																		// The key is the type's first letter, the cost with
																		// dots turned to commas, and the duration: days,
																		// 10.5, 3 give D-10,5-3, and unlimited at 5 gives
																		// U-5,0--1. A dot would split the key into nested
																		// sections, and an identical offer overwrites the
																		// old one.
																		String uniqueCode = type.substring(0,1)+"-"+(cost+"-").replace(".", ",")+duration;
																		
																		regionsConfig.set(name+".offers."+uniqueCode+".type", type);
																		regionsConfig.set(name+".offers."+uniqueCode+".cost", cost);
																		regionsConfig.set(name+".offers."+uniqueCode+".duration", duration);
																		
																		if(regions.keySet().contains(name)){
																			Region region = new Region(this.getServer(),regionsConfig.getConfigurationSection(name));
																			regions.put(name, region);
																		}
																		
																		
																		sendMessage(player,"succesfull_addeded_offer");
																		
																		try {
																			regionsConfig.save(regionsFile);
																		} catch (IOException ex) {
																		}
																	}else{
																		sendMessage(player,"inexistent_region");
																	}
																}catch(Exception e){
																	player.sendMessage(ChatColor.BLUE+"/regionRent region addOffer <nome> <Days/Minutes/Hours/Unlimited> <cost> [duration]");
																}
															}else{
																sendMessage(player,"insufficient_permission");
																return true;
															}
														}else
														if(args[1].equalsIgnoreCase("offers")){
															if(player.hasPermission("regionrent.region.edit") || player.isOp()){
																if(arg <= 2){
																	player.sendMessage(ChatColor.BLUE+"/regionRent region offers <nome>");
																	return true;
																}
															String name = args[2].toLowerCase();
															int i = 1;
															player.sendMessage(getConfig().getString("Strings.offers_for")+" "+name);
															if(exist(regionsConfig.getString(name))){
																if(regionsConfig.getConfigurationSection(name+".offers") != null)
																for(String key: regionsConfig.getConfigurationSection(name+".offers").getKeys(false)){
																	String time = "";
																	// The stored type is matched without case, so Days
																	// and DAYS both format as days.
																	String type = regionsConfig.getString(name+".offers."+key+".type", "");
																	int duration = regionsConfig.getInt(name+".offers."+key+".duration");
																	double cost = regionsConfig.getDouble(name+".offers."+key+".cost");
																	
																	if(type.equalsIgnoreCase("days")) time = this.getString("TimeFormat").replace("D", duration+"").replace("M", "0").replace("H", "0");
																	else if(type.equalsIgnoreCase("HOURS")) time = this.getString("TimeFormat").replace("H", duration+"").replace("M", "0").replace("D", "0");
																	else if(type.equalsIgnoreCase("MINUTES")) time = this.getString("TimeFormat").replace("M", duration+"").replace("D", "0").replace("H", "0");
																	else if(type.equalsIgnoreCase("unlimited")) time = this.getString("Strings.unlimited");
																	
																	String message = "tellraw "+player.getName()+" [\"\","
																			+ "{\"text\":\""+ChatColor.RED+"[X]\""
																			+ ",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/regionRent region" + " deleteOffer "+name+" "+i+"\"},"
																			+ "\"hoverEvent\":{\"action\":\"show_text\",\"value\":{\"text\":\"\",\"extra\":[{\"text\":\""+ChatColor.DARK_RED+this.getString("Strings.erase")+"\"}]}}}"
																			+ ",{\"text\":\""+"  "+time+ChatColor.DARK_RED+" "+cost+"$"+"\"}]";
																	
																	getServer().dispatchCommand(getServer().getConsoleSender(), message);
																	i++;
																}
															}else{
																sendMessage(player,"inexistent_region");
															}
															}else{
																sendMessage(player,"insufficient_permission");
																return true;
															}
														}else
														if(args[1].equals("deleteOffer")){
															if(player.hasPermission("regionrent.region.edit") || player.isOp()){
																if(arg <= 3){
																	return true;
																}
																String name = args[2].toLowerCase();
																if(exist(regionsConfig.getString(name))){
																	int i = 1;
																	if(regionsConfig.getConfigurationSection(name+".offers") != null)
																	for(String key: regionsConfig.getConfigurationSection(name+".offers").getKeys(false)){
																		if((i+"").equals(args[3])){
																			regionsConfig.set(name+".offers."+key, null);
																			if(regions.keySet().contains(name)){
																				Region region = new Region(this.getServer(),regionsConfig.getConfigurationSection(name));
																				regions.put(name, region);
																			}
																			break;
																		}
																		i++;
																	}
																	player.chat("/regionRent region offers "+name);
																	return false;
																}else{
																	sendMessage(player,"inexistent_region");
																}
															}else{
																sendMessage(player,"insufficient_permission");
																return true;
															}
														}else
														if(args[1].equalsIgnoreCase("setGroup") || args[1].equalsIgnoreCase("group")){
															if(player.hasPermission("regionrent.region.edit") || player.isOp()){
																if(arg <= 3){
																	player.sendMessage(ChatColor.BLUE+"/regionRent region setGroup <nome> <groupName>");
																	return true;
																}
																String name = args[2].toLowerCase();
																if(exist(regionsConfig.getString(name))){	
																	String groupName = args[3].toLowerCase();
																	
																	if(exist(regionsConfig.getString(groupName))){
																		sendMessage(player, "same_name_group");
																		return true;
																	}
																	// Only a loaded Region knows its old group, so an
																	// unloaded region is not taken out of its former
																	// group's list here.
																	if(regions.keySet().contains(name)){
																		Region region = regions.get(name);
																		try{																		
																			List<String> r2 = groups.get(region.group);
																			r2.remove(name);
																			groups.put(region.group, r2);
																		}catch(Exception e){
																		}
																	}
																	
																	regionsConfig.set(name+".group", groupName);
																	List<String> reg;
																	try{
																		// A missing group makes reg null and add throw; the
																		// catch starts a new list holding this region.
																		reg = groups.get(groupName);
																		reg.add(name);
																	}catch(Exception ew){
																		reg = new ArrayList<String>();
																		reg.add(name);
																	}
																	// The new member list is echoed to the player as raw
																	// text.
																	player.sendMessage(reg.toString());
																	groups.put(groupName, reg);
																	if(regions.keySet().contains(name)){
																		Region region = regions.get(name);
																		region.group = groupName;	
																		regions.put(name, region);
																	}
																	sendMessage(player,"succesfull_setted_group");
																}else{
																	sendMessage(player,"inexistent_region");
																}
															}else{
																sendMessage(player,"insufficient_permission");
																return true;
															}
														}else{
															sendMessage(player,"inexistent_command");
														}
								}else{
									sendMessage(player,"inexistent_command");
								}
		}
		return false;
	}
	
	/**
	 * Removes the entity from a task on a later tick rather than during the event being handled.
	 */
	public void removeEntity(final Entity e){
		Bukkit.getScheduler().runTask(this,new Runnable(){
            @Override
            public void run(){
                e.remove();
            }
        });
	}
	
	/**
	 * Right-clicking a recorded NPC cancels the normal interaction, such as a villager's trade
	 * screen, and opens the region or group menu; a target that no longer exists gets
	 * inexistent_region.
	 */
	@EventHandler
	public void rightClickOnEntity(PlayerInteractEntityEvent event){
	    Player player = event.getPlayer();
	    Entity entity = event.getRightClicked();
	    if(recNPC.getKeys(false).contains(entity.getUniqueId()+"")){
	    	event.setCancelled(true);
	    	
	    	if(this.regions.containsKey(recNPC.getString(entity.getUniqueId()+"").toLowerCase())){
	    		sendOfferRegion(player, this.regions.get(recNPC.getString(entity.getUniqueId()+"").toLowerCase()));
	    	}else{
	    		if(this.groups.containsKey(recNPC.getString(entity.getUniqueId()+"").toLowerCase())){
	    				sendOfferGroup(player, recNPC.getString(entity.getUniqueId()+"").toLowerCase());
    			}else{
					sendMessage(player, "inexistent_region");
				}
	    	}
	    }
	}
	
	/**
	 * A player hitting a recorded entity with regionrent.NPC or op deletes it along with any
	 * nearby entity recorded for the same target, such as its nameplate; anyone else has the
	 * damage cancelled and gets the menu. Damage from non-players is ignored.
	 */
	@EventHandler
	public void onEntityDamage(EntityDamageByEntityEvent event){
	    if(event.getDamager() instanceof Player){
	        Player player = (Player) event.getDamager();
	        Entity entity = event.getEntity();
	        if(recNPC.getKeys(false).contains(entity.getUniqueId()+"")){
	        	if(player.hasPermission("regionrent.NPC")  || player.isOp()){
	        		String reg = recNPC.getString(entity.getUniqueId()+"");
	    		   	// Nearby entities with no record give null, so equals throws and the catch
	    		   	// skips them.
	    		   	recNPC.set(entity.getUniqueId()+"", null);
	    		   	for(Entity e : entity.getNearbyEntities(2, 2, 2) ){
	    		   		try{
	    		   		if(recNPC.getString(e.getUniqueId()+"").equals(reg)){
	    		   			recNPC.set(e.getUniqueId()+"", null);
	    		   			removeEntity(e);
	    		   		}}catch(Exception w){
	    		   			
	    		   		}
	    		   	}
	    		   	removeEntity(entity);
	    		   	sendMessage(player, "succesfull_delete_npc");
	    		   	try {
						recNPC.save(NPCFile);
					} catch (IOException e) {
					}
	        	}else{
	        		event.setCancelled(true);
	        		if(this.regions.containsKey(recNPC.getString(entity.getUniqueId()+"").toLowerCase())){
	    	    		sendOfferRegion(player, this.regions.get(recNPC.getString(entity.getUniqueId()+"").toLowerCase()));
	    	    	}else{
		    	    		if(this.groups.containsKey(recNPC.getString(entity.getUniqueId()+"").toLowerCase())){
		    	    				sendOfferGroup(player, recNPC.getString(entity.getUniqueId()+"").toLowerCase());
		    	    			}else{
		    					sendMessage(player, "inexistent_region");
		    				}
	    	    	}
	        	}
	        }
	    }
	}
	
	
	////
	///Buy
	////
	
	public boolean tryReBuy(OfflinePlayer player){
		// Called by the countdown when a rent runs out. With enough balance it charges the stored
		// cost and restarts duration from originalDuration; otherwise it deletes the rent and
		// frees the region.
		Rent rent = this.rents.get(player.getUniqueId());
		if(econ.getBalance(player.getName())>=rent.cost){
			econ.withdrawPlayer(player.getName(), rent.cost);
			
			rent.duration = rent.originalDuration;
			rents.put(player.getUniqueId(), rent);
			return true;
		}else{
			this.rents.remove(player.getUniqueId());
			this.ownedRegions.remove(rent.regionName);
			return false;
		}
	}
	
	/**
	 * Checks in order that the player has no rent, the region is free and the balance covers
	 * offer.cost; only then is money taken, the rent from offer.getRent stored and the region
	 * marked owned. Each refusal sends its own message and changes nothing.
	 */
	public void tryBuy(Player player,Region region,Region.Offer offer){
		if(!this.rents.containsKey(player.getUniqueId())){
			if(!this.ownedRegions.contains(region.name)){
				if(econ.getBalance(player.getName())>=offer.cost){
					econ.withdrawPlayer(player.getName(), offer.cost);
					this.rents.put(player.getUniqueId(), offer.getRent(player));
					this.ownedRegions.add(region.name);
					sendMessage(player,"buyed_region");
				}else{
					sendMessage(player,"insufficient_money");
				}
			}else{
				sendMessage(player,"not_available_region");
			}
		}else{
			sendMessage(player,"over_purchase");
		}
	}
	
	////
	//freezeEntity
	////
	
	public void freezeEntity(Entity en){
	    // Sets the NoAI byte to 1 in an NBT compound exchanged with the entity's server handle, so
	    // the mob stays still; this ties the code to the v1_8_R2 server classes.
	    net.minecraft.server.v1_8_R2.Entity nmsEn=((CraftEntity)en).getHandle();
	    NBTTagCompound compound =new NBTTagCompound();
	    nmsEn.c(compound);
	    compound.setByte("NoAI", (byte)1);
	    nmsEn.f(compound);
	}
	
	////
	////INSIDE
	////
	
	public boolean insideRegion(Player player){
		// Tells whether the player stands in the region they rent, bounds included; with no rent
		// or missing data the lookup throws and the result is false. Example: corners 0,60,0 and
		// 10,70,10 accept x=10 but not x=11.
		try{
		Region region = regions.get(rents.get(player.getUniqueId()).regionName);
		if(region.pos1.get(0)>player.getLocation().getBlockX() ||
				region.pos1.get(1)>player.getLocation().getBlockY() ||
				region.pos1.get(2)>player.getLocation().getBlockZ() ||
				region.pos2.get(0)<player.getLocation().getBlockX() ||
				region.pos2.get(1)<player.getLocation().getBlockY() ||
				region.pos2.get(2)<player.getLocation().getBlockZ() ||
				!region.worldName.equals(player.getWorld().getName())){
			return false;
		}
		return true;
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Same inclusive box and world test for any region and location; any error gives false.
	 */
	public boolean insideRegion(Region region,Location loc){
		try{
			if(region.pos1.get(0)>loc.getBlockX() ||
					region.pos1.get(1)>loc.getBlockY() ||
					region.pos1.get(2)>loc.getBlockZ() ||
					region.pos2.get(0)<loc.getBlockX() ||
					region.pos2.get(1)<loc.getBlockY() ||
					region.pos2.get(2)<loc.getBlockZ() ||
					!region.worldName.equals(loc.getWorld().getName())){
				return false;
			}
			return true;
			}catch(Exception e){
				return false;
			}
	}
	
	////
	////CHECK TOOL
	////
	
	public boolean exist(String string){
		// Returns false only when the text is absent: concatenation turns null into the text null,
		// so a stored string that is literally null also counts as absent.
		try{
			if((string+"3").equals("null3")){
				return false;
			}
			return true;
		}catch(Exception e){
			return false;
		}
	}

	
	////
	////SIGN
	////
	
	@EventHandler(ignoreCancelled=true)
	public void onSignChange(SignChangeEvent event) {
		Player player = event.getPlayer();
		if(player.hasPermission("regionrent.sign") || player.isOp()){
		    String pr = ChatColor.stripColor(getString("Prefix")); 
		    if (event.getLines()[0].equalsIgnoreCase("[RegionRent]") || event.getLines()[0].equalsIgnoreCase("[rent]") || event.getLines()[0].equalsIgnoreCase(pr)) {
		        // An unknown name leaves the sign as typed, so it will not open a menu.
		        if (regions.containsKey(event.getLines()[1].toLowerCase()) || groups.containsKey(event.getLines()[1].toLowerCase())){
		            event.setLine(0, getString("Prefix"));
		            event.setLine(1, ChatColor.BLUE+event.getLines()[1]);
		            event.setLine(2, event.getLines()[2].replace("&", "§"));
		            event.setLine(3, event.getLines()[3].replace("&", "§"));
		        }
		    } else {
		        return;
		    }
		}else{
			sendMessage(player, "insufficient_permission");
		}
	}
	
}
