package com.example.chairsmp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Handles chair protection and abilities. Per-player state lives in UUID-keyed maps that are
 * filled on activation and cleared by deactivate or cleanup.
 */
public class ChairListener implements Listener {

    private final ChairSMP plugin;

    // UUID -> active chair type while 20s timer runs
    private final Map<UUID, String> activeChair    = new HashMap<>();
    // UUID -> bukkit task for the 20s expiry
    private final Map<UUID, BukkitTask> timerTasks = new HashMap<>();
    // UUID -> ms when ability expires (set on activation, cleared on deactivation)
    private final Map<UUID, Long> abilityEndMs     = new HashMap<>();
    // UUID -> ms when cooldown ends
    private final Map<UUID, Long> cooldownEndMs    = new HashMap<>();

    // Explorer: last jump timestamp for 2s cooldown
    private final Map<UUID, Long> explorerJumpMs   = new HashMap<>();

    // Wealth: original trade recipes saved per villager UUID
    private final Map<UUID, List<MerchantRecipe>> savedRecipes = new HashMap<>();

    private static final int  ACTIVE_SECS      = 20;
    private static final int  ACTIVE_TICKS     = ACTIVE_SECS * 20;
    private static final long ABILITY_CD_MS    = 25_000L; // 25s between abilities
    private static final long JUMP_CD_MS       = 2_000L;  // 2s between double-jumps
    private static final double JUMP_FORWARD   = 1.1;     // forward boost
    private static final double JUMP_UP        = 0.85;    // vertical boost

    private static final Set<Material> ORES = Set.of(
        Material.COAL_ORE, Material.DEEPSLATE_COAL_ORE,
        Material.IRON_ORE, Material.DEEPSLATE_IRON_ORE,
        Material.COPPER_ORE, Material.DEEPSLATE_COPPER_ORE,
        Material.GOLD_ORE, Material.DEEPSLATE_GOLD_ORE,
        Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE,
        Material.EMERALD_ORE, Material.DEEPSLATE_EMERALD_ORE,
        Material.LAPIS_ORE, Material.DEEPSLATE_LAPIS_ORE,
        Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE,
        Material.NETHER_GOLD_ORE, Material.NETHER_QUARTZ_ORE, Material.ANCIENT_DEBRIS
    );

    public ChairListener(ChairSMP plugin) { this.plugin = plugin; }

    // ════════════════════════════════════════════════════════════════════════
    //  PASSIVE TASKS
    // ════════════════════════════════════════════════════════════════════════

    public void startPassiveTasks() {
        // Main passive task — every 3 seconds
        new BukkitRunnable() {
            // Runs every 60 ticks (3 s).
            @Override public void run() {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    ItemStack chair = ChairCommand.findChairInInventory(p);
                    String type     = ChairCommand.getChairTypeFromItem(chair);
                    int level       = ChairCommand.getChairLevelFromItem(chair);
                    // Players without a chair type get no passive.
                    if (type == null) continue;

                    applyPassive(p, type, level);
                }
            }
        }.runTaskTimer(plugin, 0L, 60L);

        // Guardian shield — every 2 ticks clear the shield cooldown while the ability is active
        new BukkitRunnable() {
            @Override public void run() {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    UUID u = p.getUniqueId();
                    // Both maps must agree, so the shield is only reset while the expiry timer is
                    // still pending. Running every 2 ticks means a disabled shield is usable again
                    // almost at once.
                    if ("guardian".equals(activeChair.get(u)) && timerTasks.containsKey(u)) {
                        p.setCooldown(Material.SHIELD, 0);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 2L);

        // ── Action bar — shows remaining ability OR cooldown every second ─────
        new BukkitRunnable() {
            @Override public void run() {
                long now = System.currentTimeMillis();
                for (Player p : Bukkit.getOnlinePlayers()) {
                    UUID u = p.getUniqueId();
                    String type   = activeChair.get(u);
                    Long abEnd    = abilityEndMs.get(u);
                    Long cdEnd    = cooldownEndMs.get(u);

                    // An active ability takes priority over the cooldown. Both checks compare
                    // against now, so entries that have run out fall through.
                    if (type != null && abEnd != null && now < abEnd) {
                        // ── Ability ACTIVE ────────────────────────────────
                        long rem  = abEnd - now;
                        // Rounds up, so 19,001 ms left shows 20s and 1 ms left shows 1s.
                        int secs  = (int) ((rem + 999) / 1000);
                        // The 20,000 is the 20 s ability length in ms. Example: 13,000 ms left
                        // gives round(6.5) = 7 filled and 3 empty. The clamp to 0–10 keeps the
                        // repeat count for the empty part from going negative.
                        int filled = Math.max(0, Math.min(10, (int) Math.round(10.0 * rem / 20_000.0)));
                        String bar = "█".repeat(filled) + "░".repeat(10 - filled);
                        p.sendActionBar(
                            Component.text("⚡ ", NamedTextColor.YELLOW)
                                .append(Component.text(ChairCommand.cap(type), NamedTextColor.GOLD)
                                    .decorate(TextDecoration.BOLD))
                                .append(Component.text("  [", NamedTextColor.DARK_GRAY))
                                .append(Component.text(bar, TextColor.color(0x00FF88)))
                                .append(Component.text("]  ", NamedTextColor.DARK_GRAY))
                                .append(Component.text(secs + "s", NamedTextColor.GREEN))
                        );

                    } else if (cdEnd != null && now < cdEnd) {
                        // ── Cooldown RUNNING ──────────────────────────────
                        long rem  = cdEnd - now;
                        int secs  = (int) ((rem + 999) / 1000);
                        // Out of the 25 s cooldown. Example: 5,000 ms left gives 2
                        // filled and 8 empty.
                        int filled = Math.max(0, Math.min(10, (int) Math.round(10.0 * rem / ABILITY_CD_MS)));
                        String bar = "█".repeat(filled) + "░".repeat(10 - filled);
                        p.sendActionBar(
                            Component.text("⏳ Cooldown  [", NamedTextColor.GRAY)
                                .append(Component.text(bar, TextColor.color(0xFF4444)))
                                .append(Component.text("]  ", NamedTextColor.GRAY))
                                .append(Component.text(secs + "s", NamedTextColor.RED))
                        );
                    }
                    // Cooldown expired — leave action bar alone, don't override other messages
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    private void applyPassive(Player p, String type, int level) {
        UUID u = p.getUniqueId();
        // Guardian treats the ability as active from activation until deactivate or cleanup.
        boolean abilityActive = activeChair.containsKey(u);

        switch (type) {
            case "builder":
                // No passive builder
                break;
            case "explorer":
                // Speed I always
                p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 80, 0, true, false, false));
                break;
            case "guardian":
                // Resistance I passive, skipped while the active ability gives Resistance IV
                if (!abilityActive)
                    p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 80, 0, true, false, false));
                // Lv3: Speed I passive
                if (level >= 3)
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 80, 0, true, false, false));
                break;
            case "strength":
                // No passive strength — strength is active only
                break;
            case "healer":
                // No healer passive — active only
                break;
            case "wealth":
                // No passive wealth — trade halving is active only (Lv3)
                break;
            default: break;
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  ITEM PROTECTION
    // ════════════════════════════════════════════════════════════════════════

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDrop(PlayerDropItemEvent e) {
        if (ChairCommand.isChairItem(e.getItemDrop().getItemStack())) {
            e.setCancelled(true);
            e.getPlayer().sendMessage(Component.text("You can't drop your chair!", NamedTextColor.RED));
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        
        // Get the item on the cursor
        ItemStack cursor = e.getCursor();
        // Get the item being swapped or moved
        ItemStack current = e.getCurrentItem();

        boolean cursorIsChair = ChairCommand.isChairItem(cursor);
        // A number key swaps the clicked slot with that hotbar slot, so the hotbar item moves too.
        boolean currentIsChair = ChairCommand.isChairItem(current)
            || e.getHotbarButton() >= 0 && ChairCommand.isChairItem(p.getInventory().getItem(e.getHotbarButton()));

        // Only check if chair items are involved
        if (!cursorIsChair && !currentIsChair) return;

        // Get player's inventory
        PlayerInventory inventory = p.getInventory();
        
        // Check if the clicked inventory is the player's inventory
        Inventory clickedInv = e.getClickedInventory();
        // The chair may only be clicked inside the player's own inventory. A null clicked
        // inventory, a click outside the window, is let through.
        if (clickedInv != null && !clickedInv.equals(inventory)) {
            e.setCancelled(true);
            p.sendMessage(Component.text("Your chair can only stay in your inventory!", NamedTextColor.RED));
            return;
        }

        // Also check if player is trying to shift-click to move the chair out
        if (currentIsChair && e.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
            // Check if we're not in player's own inventory
            Inventory top = e.getView().getTopInventory();
            if (top != null && !top.equals(inventory)) {
                e.setCancelled(true);
                p.sendMessage(Component.text("Your chair can only stay in your inventory!", NamedTextColor.RED));
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryMove(InventoryMoveItemEvent e) {
        // Stops hoppers and similar blocks from moving a chair.
        if (ChairCommand.isChairItem(e.getItem())) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        Player p = e.getEntity();
        // Every death drops one soul item whether or not a chair is held. Because cleanup clears
        // the cooldown, the player can activate again right after respawning.
        e.getDrops().add(ChairCommand.buildSoulItem(1));
        cleanup(p);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  ACTIVE ABILITY ACTIVATION
    // ════════════════════════════════════════════════════════════════════════

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        // Cancelling stops the chair item from being placed or used normally.
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        ItemStack item = e.getItem();
        if (!ChairCommand.isChairItem(item)) return;
        e.setCancelled(true);

        Player p       = e.getPlayer();
        UUID   uuid    = p.getUniqueId();
        String type    = ChairCommand.getChairTypeFromItem(item);
        int    lvl     = ChairCommand.getChairLevelFromItem(item);

        // Level 1 chairs only get passives.
        if (lvl < 2) {
            p.sendMessage(Component.text(
                "Upgrade your chair to Lv2 to unlock the active ability! (3 Chair Souls)",
                NamedTextColor.YELLOW));
            return;
        }

        long now = System.currentTimeMillis();

        // Cooldown gate — 25s after ability ends
        Long cdEnd = cooldownEndMs.get(uuid);
        if (cdEnd != null && now < cdEnd) {
            // Floor plus one. Example: 4,500 ms left shows 5s.
            long secs = (cdEnd - now) / 1000 + 1;
            p.sendMessage(Component.text("Ability on cooldown for " + secs + "s!", NamedTextColor.RED));
            return;
        }

        // Already active — don't restart
        if (timerTasks.containsKey(uuid)) {
            p.sendMessage(Component.text("Ability already active!", NamedTextColor.YELLOW));
            return;
        }

        activateAbility(p, type, lvl);
    }

    private void activateAbility(Player p, String type, int level) {
        UUID uuid  = p.getUniqueId();
        long now   = System.currentTimeMillis();

        // Register active state
        activeChair.put(uuid, type);
        // The bar counts wall-clock time, but expiry waits 400 server ticks. Under tick lag the
        // bar can reach zero before deactivate runs.
        abilityEndMs.put(uuid, now + ACTIVE_SECS * 1000L);

        // Apply class-specific active effects
        applyActiveEffects(p, type, level);

        p.sendMessage(Component.text(ChairCommand.cap(type) + " ability active for 20s!", NamedTextColor.GREEN));
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 1.2f);

        // Schedule expiry — when this fires ability ends and cooldown starts
        BukkitTask t = new BukkitRunnable() {
            // Captures this Player object. It is cancelled in cleanup, so it never fires after a
            // quit or death.
            @Override public void run() { deactivate(p); }
        }.runTaskLater(plugin, ACTIVE_TICKS);
        // The task and the map entry together mark the ability as running. Every handler checks
        // for this key.
        timerTasks.put(uuid, t);
    }

    private void deactivate(Player p) {
        UUID uuid = p.getUniqueId();
        // This returns null if cleanup already ran. The cooldown is still recorded either way.
        String type = activeChair.remove(uuid);
        timerTasks.remove(uuid);
        abilityEndMs.remove(uuid);

        if (type != null) removeActiveEffects(p, type);

        // Cooldown starts AFTER ability ends
        cooldownEndMs.put(uuid, System.currentTimeMillis() + ABILITY_CD_MS);

        p.sendMessage(Component.text("Ability expired. 25s cooldown started.", NamedTextColor.GRAY));
    }

    // ── Apply active effects per class ──────────────────────────────────────

    private void applyActiveEffects(Player p, String type, int level) {
        UUID uuid = p.getUniqueId();
        switch (type) {

            case "builder":
                // Haste I — faster placing/breaking (Lv3: Haste II)
                p.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, ACTIVE_TICKS,
                    level >= 3 ? 1 : 0, true, true));
                // Lv3: Speed I
                if (level >= 3)
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, ACTIVE_TICKS, 0, true, true));
                // +2 max health (Lv3: +4)
                addHearts(p, level >= 3 ? 4 : 2);
                break;

            case "strength":
                // Strength I (Lv3: Strength II)
                p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, ACTIVE_TICKS,
                    level >= 3 ? 1 : 0, true, true));
                break;

            case "healer":
                // Regeneration I — rapid healing (Lv3: Regen II)
                p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, ACTIVE_TICKS,
                    level >= 3 ? 1 : 0, true, true));
                break;

            case "explorer":
                // Double-jump — toggle allowFlight; intercept via PlayerToggleFlightEvent
                explorerJumpMs.put(uuid, 0L); // reset jump cooldown
                // Allowing flight makes a jump double-tap fire PlayerToggleFlightEvent, which
                // onToggleFlight turns into a jump.
                p.setAllowFlight(true);
                p.sendMessage(Component.text("Double-jump unlocked for 20s! (2s between jumps)", NamedTextColor.AQUA));
                break;

            case "wealth":
                // Luck I
                p.addPotionEffect(new PotionEffect(PotionEffectType.LUCK, ACTIVE_TICKS, 0, true, true));
                // Lv3: Saturation
                if (level >= 3) {
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SATURATION, ACTIVE_TICKS, 0, true, true));
                    // Double ore drops and villager discount handled in the event handlers below
                }
                break;

            case "guardian":
                // Resistance IV lets the player tank nearly all hits
                p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, ACTIVE_TICKS, 3, true, true));
                // Slowness I
                p.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, ACTIVE_TICKS, 0, true, true));
                break;

            default: break;
        }
    }

    private void removeActiveEffects(Player p, String type) {
        UUID uuid = p.getUniqueId();
        switch (type) {
            case "builder":
                p.removePotionEffect(PotionEffectType.HASTE);
                p.removePotionEffect(PotionEffectType.SPEED);
                removeHearts(p);
                break;
            case "strength":
                p.removePotionEffect(PotionEffectType.STRENGTH);
                break;
            case "healer":
                p.removePotionEffect(PotionEffectType.REGENERATION);
                break;
            case "explorer":
                explorerJumpMs.remove(uuid);
                // Disable flight if not creative/spectator
                if (p.getGameMode() != GameMode.CREATIVE && p.getGameMode() != GameMode.SPECTATOR) {
                    p.setAllowFlight(false);
                    p.setFlying(false);
                }
                break;
            case "wealth":
                p.removePotionEffect(PotionEffectType.LUCK);
                p.removePotionEffect(PotionEffectType.SATURATION);
                break;
            case "guardian":
                // This also strips the passive Resistance I. The passive task restores it within 3
                // s.
                p.removePotionEffect(PotionEffectType.RESISTANCE);
                p.removePotionEffect(PotionEffectType.SLOWNESS);
                break;
            default: break;
        }
    }

    private void addHearts(Player p, int extra) {
        PlayerData d = plugin.getPlayerData(p.getUniqueId());
        // Stored in PlayerData so removeHearts knows how much to take off, even after a save and
        // reload.
        d.extraHearts = extra;
        // Capped at 40. Example: 20 + 4 becomes 24.
        p.setMaxHealth(Math.min(40, p.getMaxHealth() + extra));
    }

    private void removeHearts(Player p) {
        PlayerData d = plugin.getPlayerData(p.getUniqueId());
        if (d.extraHearts > 0) {
            // Takes off the stored extra, with a floor of 2. Current health is then clamped so it
            // never exceeds the new maximum.
            p.setMaxHealth(Math.max(2, p.getMaxHealth() - d.extraHearts));
            if (p.getHealth() > p.getMaxHealth()) p.setHealth(p.getMaxHealth());
            d.extraHearts = 0;
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  EXPLORER — Double-jump via PlayerToggleFlightEvent
    // ════════════════════════════════════════════════════════════════════════

    @EventHandler(priority = EventPriority.HIGH)
    public void onToggleFlight(PlayerToggleFlightEvent e) {
        Player p    = e.getPlayer();
        UUID   uuid = p.getUniqueId();

        // Only intercept for active explorer ability
        if (!"explorer".equals(activeChair.get(uuid))) return;
        if (!timerTasks.containsKey(uuid)) return;

        // Always allow real creative/spectator fly
        if (p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR) return;

        // Cancelling keeps the player from actually flying. The double-tap only triggers the
        // launch below.
        e.setCancelled(true);

        // Check 2s cooldown between jumps
        long now    = System.currentTimeMillis();
        // A missing entry and the 0 set on activation both make elapsed huge, so the first jump is
        // always allowed.
        long lastJmp = explorerJumpMs.getOrDefault(uuid, 0L);
        long elapsed = now - lastJmp;

        if (elapsed < JUMP_CD_MS) {
            // Rounds up. Example: 500 ms after a jump, (2000 - 500 + 999) / 1000 = 2s remaining.
            long remaining = (JUMP_CD_MS - elapsed + 999) / 1000;
            p.sendActionBar(Component.text("⏱ Jump cooldown: " + remaining + "s", NamedTextColor.YELLOW));
            // Keep flight enabled so they can try again
            p.setAllowFlight(true);
            return;
        }

        // Launch player forward + up
        float yaw = p.getLocation().getYaw();
        double radYaw = Math.toRadians(yaw);
        // Minecraft yaw 0 faces +Z and yaw 90 faces -X, which gives the direction (-sin, cos).
        // Example: yaw 90 gives vx = -1.1 and vz ≈ 0.
        double vx = -Math.sin(radYaw) * JUMP_FORWARD;
        double vz =  Math.cos(radYaw) * JUMP_FORWARD;

        p.setVelocity(new Vector(vx, JUMP_UP, vz));
        p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 0.5f, 1.5f);

        explorerJumpMs.put(uuid, now);

        // Re-enable flight after 1 tick so they can do it again once grounded
        new BukkitRunnable() {
            @Override public void run() {
                // Re-checks that the ability is still running, so flight is not granted again
                // after deactivate.
                if ("explorer".equals(activeChair.get(uuid)) && timerTasks.containsKey(uuid))
                    p.setAllowFlight(true);
            }
        }.runTaskLater(plugin, 1L);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  WEALTH — 2x ore drops via BlockBreakEvent (Lv3)
    // ════════════════════════════════════════════════════════════════════════

    // Runs last and only for breaks that no plug-in cancelled, as the block must really go.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent e) {
        Player p    = e.getPlayer();
        UUID   uuid = p.getUniqueId();
        // Creative breaks drop nothing to double.
        if (p.getGameMode() == GameMode.CREATIVE) return;
        if (!"wealth".equals(activeChair.get(uuid))) return;
        if (!timerTasks.containsKey(uuid)) return;

        // The level is read from the chair held now, not from the one used at activation.
        int level = ChairCommand.getChairLevelFromItem(ChairCommand.findChairInInventory(p));
        if (level < 3) return;

        Block block = e.getBlock();
        if (!ORES.contains(block.getType())) return;
        // Silk Touch drops the ore block itself, which could be placed and mined again without end.
        if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.SILK_TOUCH)) return;

        // Drop the block's natural drops a second time, on top of the normal drops
        Collection<ItemStack> bonus = block.getDrops(p.getInventory().getItemInMainHand(), p);
        Location loc = block.getLocation().add(0.5, 0.5, 0.5);

        // Schedule extra drops two ticks later so they don't conflict with Minecraft's own drop
        new BukkitRunnable() {
            @Override public void run() {
                for (ItemStack drop : bonus) {
                    if (drop != null && drop.getType() != Material.AIR)
                        loc.getWorld().dropItemNaturally(loc, drop.clone());
                }
            }
        }.runTaskLater(plugin, 2L);
    }

    // ────────────────────────────────────────────────────────────────────────
    //  WEALTH — 50% villager discount via InventoryOpenEvent (Lv3)
    // ────────────────────────────────────────────────────────────────────────

    // As for ore drops: a cancelled open never closes, so halved trades would never be restored.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryOpen(InventoryOpenEvent e) {
        if (!(e.getPlayer() instanceof Player p)) return;
        if (!(e.getInventory() instanceof MerchantInventory mi)) return;

        UUID uuid = p.getUniqueId();
        if (!"wealth".equals(activeChair.get(uuid))) return;
        if (!timerTasks.containsKey(uuid)) return;

        int level = ChairCommand.getChairLevelFromItem(ChairCommand.findChairInInventory(p));
        if (level < 3) return;

        Merchant merchant = mi.getMerchant();
        if (!(merchant instanceof Villager v)) return;

        // Save original recipes for this villager
        List<MerchantRecipe> originals = merchant.getRecipes();
        // The list is copied so the snapshot still holds the original recipes after setRecipes
        // replaces them.
        savedRecipes.put(v.getUniqueId(), new ArrayList<>(originals));

        // Build discounted recipes
        List<MerchantRecipe> discounted = new ArrayList<>();
        for (MerchantRecipe r : originals) {
            MerchantRecipe cheap = new MerchantRecipe(r.getResult(),
                r.getUses(), r.getMaxUses(),
                r.hasExperienceReward(), r.getVillagerExperience(),
                r.getPriceMultiplier());
            for (ItemStack ing : r.getIngredients()) {
                // An AIR placeholder keeps each ingredient in the same slot as in the original
                // recipe.
                if (ing == null || ing.getType() == Material.AIR) { cheap.addIngredient(new ItemStack(Material.AIR)); continue; }
                ItemStack half = ing.clone();
                // Integer halving. 5 becomes 2, and 1 stays 1 through the floor of 1.
                half.setAmount(Math.max(1, ing.getAmount() / 2));
                cheap.addIngredient(half);
            }
            discounted.add(cheap);
        }
        // This changes the villager's trades for anyone trading with it until some inventory of
        // that villager is closed.
        merchant.setRecipes(discounted);
        p.sendMessage(Component.text("Wealth: villager prices halved!", NamedTextColor.GOLD));
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!(e.getInventory() instanceof MerchantInventory mi)) return;
        Merchant merchant = mi.getMerchant();
        if (!(merchant instanceof Villager v)) return;

        // Restore original prices
        List<MerchantRecipe> orig = savedRecipes.remove(v.getUniqueId());
        if (orig != null) {
            // Trades made at the discount count against the original recipes' limits.
            List<MerchantRecipe> now = merchant.getRecipes();
            for (int i = 0; i < orig.size(); i++) orig.get(i).setUses(now.get(i).getUses());
            merchant.setRecipes(orig);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  QUIT
    // ════════════════════════════════════════════════════════════════════════

    @EventHandler public void onQuit(PlayerQuitEvent e) { cleanup(e.getPlayer()); }

    private void cleanup(Player p) {
        UUID uuid = p.getUniqueId();
        // The task is cancelled so deactivate never fires later. cleanup does not start a cooldown
        // and wipes any running one.
        BukkitTask t = timerTasks.remove(uuid);
        if (t != null) t.cancel();
        String type = activeChair.remove(uuid);
        if (type != null) removeActiveEffects(p, type);
        abilityEndMs.remove(uuid);
        cooldownEndMs.remove(uuid);
        explorerJumpMs.remove(uuid);
        // Flight is revoked only for survival and adventure players.
        if (p.getGameMode() != GameMode.CREATIVE && p.getGameMode() != GameMode.SPECTATOR) {
            p.setAllowFlight(false);
            p.setFlying(false);
        }
    }
}
