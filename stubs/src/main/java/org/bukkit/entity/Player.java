// Stand-in for the Paper server API, not the real server (see README): a player. Its state is what the plug-in
// reads and sets; what it is sent is kept as plain text and printed. The methods under "What the
// player does" are the host's part: each turns a player's act into the events a server calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class Player extends HumanEntity implements CommandSender {

    public final List<String> messages = new ArrayList<>();
    public final List<String> actionBars = new ArrayList<>();

    private final Server server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final Map<Material, Integer> cooldowns = new EnumMap<>(Material.class);
    private boolean op, allowFlight, flying;
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20, maxHealth = 20;
    private float yaw;
    private Vector velocity = new Vector(0, 0, 0);
    private InventoryView openTrade;

    /** The UUID comes from the name, as an offline-mode server makes it. */
    public Player(Server server, String name) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }

    @Override
    public Server getServer() { return server; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    public void sendActionBar(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        actionBars.add(text);
        System.out.println("[" + name + " actionbar] " + text);
    }

    @Override
    public boolean hasPermission(String permission) {
        return switch (server.permissionDefault(permission)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public boolean isOp() { return op; }

    public void setOp(boolean op) { this.op = op; }

    public PlayerInventory getInventory() { return inventory; }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode mode) { gameMode = mode; }

    /** As in the game: a stronger effect, or an as strong and longer one, replaces the one running. */
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = effects.get(effect.type());
        if (old != null && (old.amplifier() > effect.amplifier()
                || old.amplifier() == effect.amplifier() && old.duration() >= effect.duration())) return false;
        effects.put(effect.type(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }

    public void playSound(Location location, Sound sound, float volume, float pitch) {}

    public Location getLocation() { return new Location(server.getWorld(), 0, 64, 0, yaw); }

    public boolean getAllowFlight() { return allowFlight; }

    public void setAllowFlight(boolean allow) { allowFlight = allow; }

    public boolean isFlying() { return flying; }

    public void setFlying(boolean value) { flying = value; }

    public double getHealth() { return health; }

    public void setHealth(double value) { health = value; }

    public double getMaxHealth() { return maxHealth; }

    public void setMaxHealth(double value) { maxHealth = value; }

    public Vector getVelocity() { return velocity; }

    public void setVelocity(Vector value) {
        velocity = value;
        System.out.println("[" + name + " velocity] " + value.x() + " " + value.y() + " " + value.z());
    }

    public int getCooldown(Material material) { return cooldowns.getOrDefault(material, 0); }

    public void setCooldown(Material material, int ticks) {
        if (ticks > 0) cooldowns.put(material, ticks);
        else cooldowns.remove(material);
    }

    /** One tick: effects and item cooldowns count down and run out. */
    public void tick() {
        effects.replaceAll((t, e) -> new PotionEffect(t, e.duration() - 1, e.amplifier(), e.ambient(), e.particles(), e.icon()));
        effects.values().removeIf(e -> e.duration() <= 0);
        cooldowns.replaceAll((m, ticks) -> ticks - 1);
        cooldowns.values().removeIf(ticks -> ticks <= 0);
    }

    // ── What the player does ─────────────────────────────────────────────

    /** Types a command line, without its slash. */
    public boolean performCommand(String line) {
        server.dispatch(this, line);
        return true;
    }

    /** Holds that slot and right-clicks the air. */
    public void use(int slot) {
        inventory.setHeldItemSlot(slot);
        ItemStack held = inventory.getItemInMainHand();
        call(new PlayerInteractEvent(this, Action.RIGHT_CLICK_AIR, held.getType() == Material.AIR ? null : held));
    }

    public void drop(int slot) {
        ItemStack stack = inventory.getItem(slot);
        if (stack == null || call(new PlayerDropItemEvent(this, new Item(stack)))) return;
        inventory.setItem(slot, null);
        server.getWorld().dropItemNaturally(getLocation(), stack);
    }

    /** With a chest open, shift-clicks the slot into it. */
    public void chest(int slot) {
        Inventory chest = new Inventory(27);
        ItemStack stack = inventory.getItem(slot);
        if (stack == null || call(new InventoryClickEvent(new InventoryView(this, chest), inventory,
                InventoryAction.MOVE_TO_OTHER_INVENTORY, stack, null))) return;
        inventory.setItem(slot, null);
        chest.addItem(stack);
        System.out.println(name + " moved " + stack + " into the chest");
    }

    /** An axe hit disables the shield. */
    public void shield() { setCooldown(Material.SHIELD, 100); }

    /** Double-taps jump facing the yaw: a flight toggle, while flight is allowed. */
    public void jump(float facing) {
        yaw = facing;
        if (allowFlight && !call(new PlayerToggleFlightEvent(this))) flying = !flying;
    }

    /** Breaks a block of that material; its drops fall unless the break is cancelled or the player is in creative. */
    public void breakBlock(Material type) {
        Block block = new Block(type, server.getWorld(), 0, 63, 1);
        if (call(new BlockBreakEvent(block, this)) || gameMode == GameMode.CREATIVE) return;
        for (ItemStack drop : block.getDrops(inventory.getItemInMainHand(), this))
            server.getWorld().dropItemNaturally(block.getLocation(), drop);
    }

    /** Opens a villager's trades: EMERALD x5 and BOOK x1 for an ENCHANTED_BOOK, WHEAT x20 for an EMERALD. */
    public Villager trade() {
        MerchantRecipe book = new MerchantRecipe(new ItemStack(Material.ENCHANTED_BOOK), 0, 12, true, 5, 0.2f);
        book.addIngredient(new ItemStack(Material.EMERALD, 5));
        book.addIngredient(new ItemStack(Material.BOOK));
        MerchantRecipe wheat = new MerchantRecipe(new ItemStack(Material.EMERALD), 0, 16, true, 2, 0.05f);
        wheat.addIngredient(new ItemStack(Material.WHEAT, 20));
        Villager villager = new Villager(List.of(book, wheat));
        openTrade = new InventoryView(this, new MerchantInventory(villager));
        if (call(new InventoryOpenEvent(openTrade))) openTrade = null;
        else printTrades(villager);
        return villager;
    }

    /** Closes the open trades. */
    public void close() {
        if (openTrade == null) return;
        call(new InventoryCloseEvent(openTrade));
        printTrades(((MerchantInventory) openTrade.getTopInventory()).getMerchant());
        openTrade = null;
    }

    /** Dies: the drops fall, the inventory empties and the player respawns at full health. */
    public void die() {
        List<ItemStack> drops = new ArrayList<>();
        for (int i = 0; i < 36; i++) if (inventory.getItem(i) != null) drops.add(inventory.getItem(i));
        call(new PlayerDeathEvent(this, drops));
        drops.forEach(d -> server.getWorld().dropItemNaturally(getLocation(), d));
        inventory.clear();
        effects.clear();
        health = maxHealth;
    }

    public void quit() {
        call(new PlayerQuitEvent(this));
        server.getOnlinePlayers().remove(this);
    }

    /** Prints the filled slots, health, effects, flight and shield cooldown. */
    public void show() {
        for (int i = 0; i < 36; i++) if (inventory.getItem(i) != null) show("slot " + i + ": " + inventory.getItem(i));
        show("health " + health + " of " + maxHealth + ", effects " + effects.values());
        show("allow-flight " + allowFlight + ", flying " + flying + ", shield cooldown " + getCooldown(Material.SHIELD));
    }

    private void show(String line) { System.out.println("[" + name + " show] " + line); }

    private void printTrades(Merchant merchant) { System.out.println("[" + name + " trades] " + merchant.getRecipes()); }

    /** Calls the event through the plug-ins' handlers and tells whether it ended cancelled. */
    private boolean call(Event event) {
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }
}
