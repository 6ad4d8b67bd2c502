/*
 * Drives the plug-in end to end: each test gets a fresh folder, a Server that reads plugin.yml,
 * builds and enables the plug-in, and Alex online as an operator. Tests then type commands, fire
 * events and advance ticks, and check what the game shows: chat lines, action bars, inventories,
 * effects, world drops and the saved YAML. Chairs are always made through /chair give and /chair
 * upgrade, so each test also passes the permission checks and the saving of player data. start
 * must run before anything else, and stop disables the plug-in, which writes playerdata.yml.
 */
package com.example.chairsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plug-in as the server stand-in loads it from plugin.yml, with Alex, an operator, online. */
class ChairSMPTest {

    /**
     * JUnit hands each test its own empty directory, and the plug-in's files go under
     * dir/plugins/<name>, so no config or player data carries over from one test to the next.
     */
    @TempDir File dir;
    Server server;
    ChairSMP plugin;
    Player alex;

    @BeforeEach
    void start() throws Exception {
        // The constructor registers this server with Bukkit, so static Bukkit lookups reach the
        // newest server, including the one restart creates.
        server = new Server(dir);
        ClassLoader loader = getClass().getClassLoader();
        // load instantiates plugin.yml's main class through this loader and calls onEnable before
        // it returns, so config.yml already exists when a test begins.
        plugin = (ChairSMP) server.load(loader, loader.getResource("plugin.yml"));
        // join keys players by the name as given, but getPlayer matches names ignoring case, so
        // "chair give bob" still finds Bob.
        alex = server.join("Alex");
        // Without operator status a sender is refused, as Bob shows in giveErrors with "No
        // permission.".
        alex.setOp(true);
    }

    /**
     * stop runs onDisable on each loaded plug-in, which is the save that playerdata tests read
     * back.
     */
    @AfterEach
    void stop() { server.stop(); }

    // ── What players and admins do ───────────────────────────────────────────

    @Test
    void enableWritesConfigAndDisableSavesPlayerData() throws Exception {
        File folder = new File(dir, "plugins/ChairSMP");
        assertTrue(new File(folder, "config.yml").isFile());
        chair(alex, "builder", 2);
        alex.use(0); // the extra hearts are kept in memory only
        // The file is read only after onDisable, so the assertion shows that the hearts granted by
        // the ability are written on shutdown.
        server.stop();
        assertTrue(Files.readString(new File(folder, "playerdata.yml").toPath()).contains("extraHearts: 2"));
    }

    @Test
    void helpForNoOrUnknownWordAndPlayersOnly() {
        alex.performCommand("chair");
        alex.performCommand("chair dance");
        // A bare /chair and an unknown word must each print the help header once, which gives the
        // count of 2.
        assertEquals(2, Collections.frequency(alex.messages, "--- ChairSMP 2.8 ---"));
        List<String> console = new ArrayList<>();
        // A sender that is not a Player but holds every permission, so only the players-only check
        // can refuse it.
        server.dispatch(new CommandSender() {
            @Override public void sendMessage(String message) { console.add(message); }
            @Override public boolean hasPermission(String name) { return true; }
            @Override public Server getServer() { return server; }
        }, "chair get");
        assertEquals(List.of("Players only."), console);
    }

    @Test
    void getKeepsOneTypeAndGivesItsChair() throws Exception {
        alex.performCommand("chair get");
        alex.performCommand("chair get");
        ItemStack chair = alex.getInventory().getItem(0);
        assertEquals(2, chair.getAmount()); // the same type and level again, so the two stack
        // The type given by get is not fixed, so it is read back from the item and the later
        // checks use that value.
        String type = ChairCommand.getChairTypeFromItem(chair);
        assertEquals(Material.PRISMARINE_SHARD, chair.getType());
        assertEquals(ChairCommand.cap(type) + " Chair  [Lv 1]",
                PlainTextComponentSerializer.plainText().serialize(chair.getItemMeta().displayName()));
        assertEquals(ChairCommand.CUSTOM_MODEL_DATA.get(type), chair.getItemMeta().getCustomModelData());
        assertEquals(1, ChairCommand.getChairLevelFromItem(chair));
        // The file is checked without a stop, so get must write player data at once rather than
        // only on disable.
        assertTrue(Files.readString(new File(dir, "plugins/ChairSMP/playerdata.yml").toPath()).contains("chairType: " + type));
    }

    @Test
    void giveSetsTheTargetsTypeAtLevelOne() {
        Player bob = server.join("Bob");
        // Bob's level is raised first, so the check for level 1 afterwards shows that give resets
        // it.
        plugin.getPlayerData(bob.getUniqueId()).chairLevel = 3;
        alex.performCommand("chair give bob healer");
        assertEquals("Gave Healer Chair to Bob", last(alex));
        assertEquals("healer", ChairCommand.getChairTypeFromItem(ChairCommand.findChairInInventory(bob)));
        assertEquals("healer", plugin.getPlayerData(bob.getUniqueId()).chairType);
        assertEquals(1, plugin.getPlayerData(bob.getUniqueId()).chairLevel);
    }

    @Test
    void rerollPutsANewTypeAtLevelOneOnTheSameItem() {
        alex.performCommand("chair reroll");
        assertEquals("No chair in inventory!", last(alex));
        // The checks read this same ItemStack object after the reroll, so they pass only if the
        // reroll changes the item the player already holds.
        ItemStack chair = chair(alex, "guardian", 2);
        alex.performCommand("chair reroll");
        String type = ChairCommand.getChairTypeFromItem(chair);
        assertEquals("Rerolled to " + ChairCommand.cap(type) + " Chair!", last(alex));
        assertEquals(1, ChairCommand.getChairLevelFromItem(chair));
        assertEquals(type, plugin.getPlayerData(alex.getUniqueId()).chairType);
        assertEquals(1, plugin.getPlayerData(alex.getUniqueId()).chairLevel);
    }

    @Test
    void upgradeTakesThreeSoulsALevel() {
        ItemStack chair = chair(alex, "strength", 1);
        // Six souls pay for two upgrades at three each: 6 goes to 3 after the first and to 0 after
        // the second.
        alex.performCommand("chair souls 6");
        alex.performCommand("chair upgrade");
        assertEquals(2, ChairCommand.getChairLevelFromItem(chair));
        assertEquals(3, souls(alex));
        alex.performCommand("chair upgrade");
        assertEquals("Upgraded to Lv3! Second effect added to your ability.", last(alex));
        assertEquals(3, ChairCommand.getChairLevelFromItem(chair));
        assertEquals(3, plugin.getPlayerData(alex.getUniqueId()).chairLevel);
        assertEquals(0, souls(alex));
    }

    @Test
    void infoDescribesTheChair() {
        alex.performCommand("chair info");
        assertEquals("No chair in inventory.", last(alex));
        chair(alex, "explorer", 2);
        alex.performCommand("chair info");
        assertEquals(List.of("=== Explorer Chair Lv 2 ===",
                "Lv2: Passive Speed I  |  Active: Unlimited double-jumps 20s (2s cd/jump)",
                "Upgrade cost: 3 Chair Souls  |  Souls: 0"), lastOf(alex, 3));
        alex.performCommand("chair souls 3");
        alex.performCommand("chair upgrade");
        alex.performCommand("chair info");
        // At level 3 the explorer's info gives a two-line body, with no upgrade-cost line, unlike
        // the three lines shown at level 2.
        assertEquals(List.of("=== Explorer Chair Lv 3 ===", "Lv3: Same as Lv2"), lastOf(alex, 2));
    }

    @Test
    void soulsGivesMarkedEchoShards() {
        alex.performCommand("chair souls");
        ItemStack souls = alex.getInventory().getItem(0);
        assertEquals(Material.ECHO_SHARD, souls.getType());
        // With no amount given, /chair souls hands out 16.
        assertEquals(16, souls.getAmount());
        assertTrue(ChairCommand.isSoulItem(souls));
    }

    @Test
    void passiveEffectsFromTheChair() {
        chair(alex, "explorer", 1);
        Player bob = server.join("Bob");
        bob.setOp(true);
        chair(bob, "guardian", 3);
        server.tick(61);
        assertEquals(0, alex.getPotionEffect(PotionEffectType.SPEED).amplifier());
        assertEquals(0, bob.getPotionEffect(PotionEffectType.RESISTANCE).amplifier());
        assertEquals(0, bob.getPotionEffect(PotionEffectType.SPEED).amplifier());
    }

    @Test
    void chairCannotBeDropped() {
        chair(alex, "builder", 1);
        alex.drop(0);
        assertNotNull(alex.getInventory().getItem(0));
        assertEquals("You can't drop your chair!", last(alex));
        alex.performCommand("chair souls 1");
        // Slot 1 holds the souls just given, and unlike the chair they may be dropped.
        alex.drop(1);
        assertNull(alex.getInventory().getItem(1));
    }

    @Test
    void deathDropsASoulAndClearsTheCooldown() {
        chair(alex, "strength", 2);
        alex.use(0);
        // 400 ticks run the 20 s ability out, so a cooldown is running when Alex dies; the fresh
        // chair's use succeeding shows that death cleared it.
        server.tick(400);
        alex.die();
        // Death must drop exactly one marked soul item into the world.
        assertEquals(1, server.getWorld().dropped.stream().filter(ChairCommand::isSoulItem).count());
        alex.performCommand("chair get");
        alex.use(0);
        assertEquals("Strength ability active for 20s!", last(alex));
    }

    @Test
    void abilityRunsTwentySecondsThenCoolsDown() {
        chair(alex, "healer", 1);
        alex.use(0);
        // At level 1 there is no active ability, only this hint naming the upgrade cost.
        assertEquals("Upgrade your chair to Lv2 to unlock the active ability! (3 Chair Souls)", last(alex));
        alex.performCommand("chair souls 3");
        alex.performCommand("chair upgrade");
        alex.use(0);
        assertEquals("Healer ability active for 20s!", last(alex));
        assertEquals(0, alex.getPotionEffect(PotionEffectType.REGENERATION).amplifier());
        alex.use(0);
        assertEquals("Ability already active!", last(alex));
        // 400 ticks are the 20 s of the ability at 20 ticks a second.
        server.tick(400);
        assertEquals("Ability expired. 25s cooldown started.", last(alex));
        alex.use(0);
        // Either 25 or 26 is accepted, so the check holds however the remaining time is rounded.
        assertTrue(last(alex).matches("Ability on cooldown for 2[56]s!"), last(alex));
    }

    @Test
    void actionBarShowsTheAbilityThenTheCooldown() {
        chair(alex, "strength", 2);
        alex.use(0);
        server.tick(20);
        // After 20 of the 400 ticks the bar mixes filled and empty blocks and the time reads 20 or
        // 19 s, whichever way it is rounded.
        assertTrue(last(alex.actionBars).matches("⚡ Strength  \\[█+░*]  (20|19)s"), last(alex.actionBars));
        server.tick(400);
        assertTrue(last(alex.actionBars).matches("⏳ Cooldown  \\[█+░*]  2[45]s"), last(alex.actionBars));
    }

    @Test
    void guardianAbilityClearsTheShieldCooldown() {
        chair(alex, "guardian", 2);
        // Without the ability the shield's cooldown is still 98 two ticks after raising it; with
        // guardian active it must be 0.
        alex.shield();
        server.tick(2);
        assertEquals(98, alex.getCooldown(Material.SHIELD));
        alex.use(0);
        alex.shield();
        server.tick(2);
        assertEquals(0, alex.getCooldown(Material.SHIELD));
    }

    @Test
    void explorerDoubleJumpLaunchesAlongTheYaw() {
        chair(alex, "explorer", 2);
        alex.use(0);
        // With yaw 90 the launch goes along (-sin 90°, cos 90°) = (-1, 0), scaled by 1.1, plus
        // 0.85 upward; at yaw 0 the same rule gives (0, 0.85, 1.1).
        alex.jump(90);
        assertEquals(new Vector(-1.1, 0.85, 0), round(alex.getVelocity()));
        // Launching clears flying but leaves flight allowed, so the next double-jump can be
        // detected.
        assertFalse(alex.isFlying());
        assertTrue(alex.getAllowFlight());
    }

    @Test
    void wealthLevelThreeDropsOresTwice() {
        chair(alex, "wealth", 3);
        alex.use(0);
        alex.breakBlock(Material.DIAMOND_ORE);
        server.tick(2);
        // Two diamond ore items means the bonus copy was dropped as well; the two ticks give
        // delayed work the time to run first.
        assertEquals(2, dropped(Material.DIAMOND_ORE));
        // No bonus for an ore block mined with Silk Touch, in creative, or where the break is cancelled.
        ItemStack pick = new ItemStack(Material.DIAMOND_PICKAXE);
        pick.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
        alex.getInventory().setItem(8, pick);
        alex.getInventory().setHeldItemSlot(8);
        alex.breakBlock(Material.DIAMOND_ORE);
        alex.getInventory().setHeldItemSlot(0);
        alex.setGameMode(GameMode.CREATIVE);
        alex.breakBlock(Material.DIAMOND_ORE);
        alex.setGameMode(GameMode.SURVIVAL);
        // From here on every break and inventory open is cancelled by this listener for the rest
        // of the test.
        server.getPluginManager().registerEvents(new Protection(), plugin);
        alex.breakBlock(Material.DIAMOND_ORE);
        server.tick(2);
        // The count rises by just one over the three later breaks, against two for the first one.
        assertEquals(3, dropped(Material.DIAMOND_ORE));
    }

    /** A protection plug-in that cancels every block break and inventory open. */
    public static class Protection implements Listener {
        @EventHandler(priority = EventPriority.HIGH)
        public void onBreak(BlockBreakEvent e) { e.setCancelled(true); }
        @EventHandler(priority = EventPriority.HIGH)
        public void onOpen(InventoryOpenEvent e) { e.setCancelled(true); }
    }

    @Test
    void wealthLevelThreeHalvesTradesUntilClosed() {
        chair(alex, "wealth", 3);
        alex.use(0);
        Villager villager = alex.trade();
        // Each inner list holds one recipe's ingredient amounts: 5 and 20 are halved to 2 and 10,
        // rounding down, while the amount of 1 stays 1.
        assertEquals(List.of(List.of(2, 1), List.of(10)), amounts(villager));
        assertEquals("Wealth: villager prices halved!", last(alex));
        // The server counts a trade of the book.
        MerchantRecipe book = villager.getRecipes().get(0);
        // Raising the uses count here shows that putting the prices back keeps a trade made while
        // they were halved.
        book.setUses(book.getUses() + 1);
        alex.close();
        assertEquals(List.of(List.of(5, 1), List.of(20)), amounts(villager));
        assertEquals(1, villager.getRecipes().get(0).getUses());
        server.getPluginManager().registerEvents(new Protection(), plugin);
        // With the opening cancelled by Protection, the villager keeps its full prices.
        assertEquals(List.of(List.of(5, 1), List.of(20)), amounts(alex.trade()));
    }

    @Test
    void quitStopsTheAbility() {
        chair(alex, "builder", 2);
        alex.use(0);
        // Quitting must undo the builder's extra health and flight at once, and no expiry message
        // may come later, so the activation line stays last.
        alex.quit();
        assertEquals(20, alex.getMaxHealth());
        assertFalse(alex.getAllowFlight());
        server.tick(400);
        assertEquals("Builder ability active for 20s!", last(alex));
    }

    @Test
    void playerDataKeptAcrossARestart() throws Exception {
        // Built the way offline-mode UUIDs are made, so Bob has this id when he joins and the
        // healer entry is his.
        UUID bob = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes());
        File data = new File(dir, "plugins/ChairSMP/playerdata.yml");
        // The "notes" entry is not a player id; it must survive loading and saving, as the last
        // assertion checks.
        Files.writeString(data.toPath(), "notes:\n  chairType: builder\n" + bob + ":\n  chairType: healer\n  chairLevel: 3\n");
        restart();
        alex.performCommand("chair give Alex guardian");
        // The second restart makes Alex's guardian type come from the saved file and not from
        // memory.
        restart();
        alex.performCommand("chair get");
        // The "Got" line is followed by one more message, hence the second-to-last line.
        assertEquals("Got Guardian Chair Lv 1!", lastOf(alex, 2).get(0));
        server.join("Bob").performCommand("chair get");
        assertEquals("Got Healer Chair Lv 3!", last(server.getPlayer("Bob")));
        assertTrue(Files.readString(data.toPath()).contains("notes:"));
    }

    // ── Rules and error paths ────────────────────────────────────────────────

    @Test
    void giveErrors() {
        Player bob = server.join("Bob");
        bob.performCommand("chair give Bob builder");
        assertEquals("No permission.", last(bob));
        alex.performCommand("chair give Bob");
        assertEquals("Usage: /chair give <player> <type>", last(alex));
        alex.performCommand("chair give Bob sofa");
        // The error prints ChairCommand.VALID_TYPES as it stands.
        assertEquals("Invalid type: " + ChairCommand.VALID_TYPES, last(alex));
        alex.performCommand("chair give Carl builder");
        assertEquals("Player not found.", last(alex));
        // None of the failed gives may put a chair into Bob's inventory.
        assertNull(ChairCommand.findChairInInventory(bob));
    }

    @Test
    void soulAmountsAreClampedToOneStack() {
        // Pairs of amount asked and amount given: 100 is cut to a stack of 64, while 0 and -5
        // become 1, so 64 + 1 + 1 = 66 souls in all.
        for (String[] given : new String[][] {{"100", "64"}, {"0", "1"}, {"-5", "1"}}) {
            alex.performCommand("chair souls " + given[0]);
            assertEquals("Given " + given[1] + "x Chair Soul(s).", last(alex));
        }
        assertEquals(66, souls(alex));
        alex.performCommand("chair souls many");
        assertEquals("Usage: /chair souls [amount]", last(alex));
    }

    @Test
    void upgradeNeedsSoulsTakesThemAcrossStacksAndStopsAtThree() {
        ItemStack chair = chair(alex, "healer", 1);
        // Two souls are too few, and the failed upgrade must leave them untouched.
        alex.getInventory().setItem(1, ChairCommand.buildSoulItem(2));
        alex.performCommand("chair upgrade");
        assertEquals("Need 3 Chair Souls (have 2).", last(alex));
        assertEquals(2, souls(alex));
        alex.getInventory().setItem(2, ChairCommand.buildSoulItem(5));
        // The cost is taken across stacks: 2 from slot 1, which empties it, and 1 from slot 2,
        // which leaves 4.
        alex.performCommand("chair upgrade");
        assertNull(alex.getInventory().getItem(1));
        assertEquals(4, alex.getInventory().getItem(2).getAmount());
        alex.performCommand("chair upgrade");
        // The third upgrade reaches level 3 and costs 3 of the 4, leaving 1, and the fourth is
        // refused.
        alex.performCommand("chair upgrade");
        assertEquals("Already max level!", last(alex));
        assertEquals(3, ChairCommand.getChairLevelFromItem(chair));
        assertEquals(1, souls(alex));
    }

    @Test
    void levelThreeRaisesTheAbilitysEffects() {
        Map<String, PotionEffectType> effects = Map.of("builder", PotionEffectType.HASTE,
                "strength", PotionEffectType.STRENGTH, "healer", PotionEffectType.REGENERATION,
                "guardian", PotionEffectType.RESISTANCE, "wealth", PotionEffectType.SATURATION);
        // Amplifiers count from 0, so guardian's 3 is Resistance IV and wealth's 0 is Saturation
        // I.
        Map<String, Integer> amplifiers = Map.of("builder", 1, "strength", 1, "healer", 1, "guardian", 3, "wealth", 0);
        effects.forEach((type, effect) -> {
            // Each player is named after its type so that getPlayer can find it for the
            // side-effect checks.
            Player p = server.join(type);
            p.setOp(true);
            chair(p, type, 3);
            p.use(0);
            assertEquals(amplifiers.get(type), p.getPotionEffect(effect).amplifier(), type);
        });
        assertNotNull(server.getPlayer("builder").getPotionEffect(PotionEffectType.SPEED));
        assertNotNull(server.getPlayer("guardian").getPotionEffect(PotionEffectType.SLOWNESS));
        assertNotNull(server.getPlayer("wealth").getPotionEffect(PotionEffectType.LUCK));
    }

    @Test
    void builderHeartsAreAddedAndTakenBack() {
        chair(alex, "builder", 3);
        alex.use(0);
        // 24 is the normal 20 plus 4, which is two extra hearts at two points each.
        assertEquals(24, alex.getMaxHealth());
        // Health is filled to the raised maximum so that the expiry must lower it to 20 along with
        // the maximum.
        alex.setHealth(24);
        server.tick(400);
        assertEquals(20, alex.getMaxHealth());
        assertEquals(20, alex.getHealth());
    }

    @Test
    void explorerJumpCooldownAndCreativeFlight() {
        chair(alex, "explorer", 2);
        alex.use(0);
        alex.jump(0);
        // The second jump falls inside the 2 s jump cooldown, so the velocity is still the one
        // from yaw 0.
        alex.jump(90);
        assertEquals("⏱ Jump cooldown: 2s", last(alex.actionBars));
        assertEquals(new Vector(0, 0.85, 1.1), round(alex.getVelocity()));
        alex.setGameMode(GameMode.CREATIVE);
        // In creative mode the jump turns flying on instead of launching.
        alex.jump(0);
        assertTrue(alex.isFlying());
    }

    @Test
    void wealthBonusesNeedLevelThreeAndAnOre() {
        chair(alex, "wealth", 2);
        alex.use(0);
        alex.breakBlock(Material.DIAMOND_ORE);
        // At level 2 the trade must not halve prices or send the wealth message.
        alex.trade();
        server.tick(2);
        assertEquals(1, dropped(Material.DIAMOND_ORE));
        assertFalse(alex.messages.contains("Wealth: villager prices halved!"));
        alex.close();
        alex.performCommand("chair souls 3");
        alex.performCommand("chair upgrade");
        // Stone is not an ore, so even at level 3 it drops only once.
        alex.breakBlock(Material.STONE);
        server.tick(2);
        assertEquals(1, dropped(Material.STONE));
    }

    @Test
    void chairStaysOutOfOtherInventories() {
        ItemStack chair = chair(alex, "builder", 1);
        Inventory chest = new Inventory(27);
        InventoryView view = new InventoryView(alex, chest);
        // Placing the chair in Alex's own inventory is allowed, but placing it in the chest is
        // cancelled.
        assertFalse(called(new InventoryClickEvent(view, alex.getInventory(), InventoryAction.PLACE_ALL, null, chair)));
        assertTrue(called(new InventoryClickEvent(view, chest, InventoryAction.PLACE_ALL, null, chair)));
        // A number key over an empty chest slot would swap the chair from that hotbar slot into the chest.
        assertTrue(called(new InventoryClickEvent(view, chest, InventoryAction.HOTBAR_SWAP, null, null, 0)));
        // Moving slot 0 into the chest must leave the chair where it was.
        alex.chest(0);
        assertNotNull(alex.getInventory().getItem(0));
        // An item move between inventories that carries the chair is cancelled too.
        assertTrue(called(new InventoryMoveItemEvent(chair)));
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    /** Gives the player a chair of that type through /chair give, upgraded to the level. */
    private ItemStack chair(Player p, String type, int level) {
        // The player must hold the give permission, which is why the tests make each of these
        // players an operator.
        p.performCommand("chair give " + p.getName() + " " + type);
        // Each step above level 1 costs three souls, which are handed out just before the upgrade.
        for (int l = 1; l < level; l++) {
            p.performCommand("chair souls 3");
            p.performCommand("chair upgrade");
        }
        return ChairCommand.findChairInInventory(p);
    }

    private void restart() throws Exception {
        // Stopping saves the data through onDisable; start then builds a new server and a new
        // Alex, so Player objects held from before no longer belong to the running server.
        server.stop();
        start();
    }

    private boolean called(Event event) {
        // The return value is the event's cancelled state once callEvent has returned.
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    private static int souls(Player p) {
        // Adds up the amounts of every marked soul stack, whichever slots they are in.
        return Arrays.stream(p.getInventory().getContents()).filter(ChairCommand::isSoulItem).mapToInt(ItemStack::getAmount).sum();
    }

    private long dropped(Material type) {
        // Counts dropped stacks, not the items inside them.
        return server.getWorld().dropped.stream().filter(i -> i.getType() == type).count();
    }

    private static List<List<Integer>> amounts(Villager villager) {
        // One list per recipe, in recipe order, holding the amount of each ingredient.
        return villager.getRecipes().stream().map(r -> r.getIngredients().stream().map(ItemStack::getAmount).toList()).toList();
    }

    private static Vector round(Vector v) {
        // Rounds each part to two decimals so that results of sine and cosine compare equal to
        // exact values such as -1.1.
        return new Vector(Math.round(v.x() * 100) / 100.0, Math.round(v.y() * 100) / 100.0, Math.round(v.z() * 100) / 100.0);
    }

    /**
     * Fails on an empty list, so a test calling this expects at least one line.
     */
    private static String last(List<String> lines) { return lines.get(lines.size() - 1); }

    private static String last(Player p) { return last(p.messages); }

    /**
     * Returns a view over the last n messages; there must be at least n.
     */
    private static List<String> lastOf(Player p, int n) { return p.messages.subList(p.messages.size() - n, p.messages.size()); }
}
