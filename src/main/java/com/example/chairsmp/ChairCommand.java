/*
 * Runs the /chair command for players: it hands out a chair item, rerolls or upgrades it, shows
 * its stats, and lets admins hand out chairs and soul items. A chair is a prismarine shard whose
 * persistent data container holds its type and level, and a soul is an echo shard marked with a
 * byte flag. Each command that changes a chair writes the type and level into the player's
 * PlayerData, saves it, and also stamps them onto an item. Upgrades count souls across the
 * inventory before removing them. The static helpers build chair and soul items and read them
 * back.
 */
package com.example.chairsmp;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * onCommand returns true on every path, so any usage text from the plugin description is never
 * shown. Bad input gets the help list or a red message instead.
 */
public class ChairCommand implements CommandExecutor {

    private final ChairSMP plugin;

    // PDC keys
    static final NamespacedKey CHAIR_TYPE_KEY  = new NamespacedKey("chairsmp", "chair_type");
    /**
     * The level is stored as an INTEGER. When it is missing, it is read as 1.
     */
    static final NamespacedKey CHAIR_LEVEL_KEY = new NamespacedKey("chairsmp", "chair_level");
    /**
     * Soul items carry the byte 1 under this key, but isSoulItem only checks that the key is
     * present with the BYTE type, not what its value is.
     */
    static final NamespacedKey SOUL_KEY        = new NamespacedKey("chairsmp", "chair_soul");

    /**
     * randomType and the give check both use this list. CUSTOM_MODEL_DATA and desc are keyed by the same
     * lowercase names, so a new type needs an entry in each.
     */
    static final List<String> VALID_TYPES = List.of(
            "builder", "strength", "healer", "explorer", "wealth", "guardian"
    );

    // Custom model data per type
    static final Map<String, Integer> CUSTOM_MODEL_DATA = new LinkedHashMap<>();
    static {
        // applyMeta reads this map with getOrDefault(type, 0), so a type missing from it gets
        // custom model data 0.
        CUSTOM_MODEL_DATA.put("builder",  1001);
        CUSTOM_MODEL_DATA.put("strength", 1002);
        CUSTOM_MODEL_DATA.put("healer",   1003);
        CUSTOM_MODEL_DATA.put("explorer", 1004);
        CUSTOM_MODEL_DATA.put("wealth",   1005);
        CUSTOM_MODEL_DATA.put("guardian", 1006);
    }

    private static final int UPGRADE_COST = 3; // Chair Souls to upgrade

    public ChairCommand(ChairSMP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Pattern matching binds the sender as p. A console sender gets a plain-string refusal.
        if (!(sender instanceof Player p)) { sender.sendMessage("Players only."); return true; }
        if (args.length == 0) { help(p); return true; }

        // The subcommand is lowercased, so "/chair GET" works. Anything unrecognised falls through
        // to help.
        switch (args[0].toLowerCase()) {
            case "get"     -> cmdGet(p);
            case "give"    -> cmdGive(p, args);
            case "reroll"  -> cmdReroll(p);
            case "upgrade" -> cmdUpgrade(p);
            case "info"    -> cmdInfo(p);
            case "souls"   -> cmdSouls(p, args);
            default        -> help(p);
        }
        return true;
    }

    // ── Commands ──────────────────────────────────────────────────────────────

    private void cmdGet(Player p) {
        // A null chairType means no type has been assigned yet. The first /chair get rolls one and
        // saves it, and later calls reuse it along with whatever level is stored. Each call adds a
        // fresh item, even if the player already holds a chair.
        PlayerData d = plugin.getPlayerData(p.getUniqueId());
        if (d.chairType == null) {
            d.chairType = randomType();
            plugin.savePlayerData();
        }
        giveChair(p, d.chairType, d.chairLevel);
    }

    private void cmdGive(Player sender, String[] args) {
        // The permission is checked before the arguments are looked at, so users without it never
        // see the usage text.
        if (!sender.hasPermission("chairsmp.admin")) {
            sender.sendMessage(Component.text("No permission.", NamedTextColor.RED)); return;
        }
        if (args.length < 3) {
            sender.sendMessage(Component.text("Usage: /chair give <player> <type>", NamedTextColor.RED)); return;
        }
        // Lowercased so the lookups against VALID_TYPES and CUSTOM_MODEL_DATA match.
        String type = args[2].toLowerCase();
        if (!VALID_TYPES.contains(type)) {
            sender.sendMessage(Component.text("Invalid type: " + VALID_TYPES, NamedTextColor.RED)); return;
        }
        // Returns null when no online player matches the name.
        Player target = sender.getServer().getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(Component.text("Player not found.", NamedTextColor.RED)); return;
        }
        PlayerData d = plugin.getPlayerData(target.getUniqueId());
        // Overwrites the target's type and resets the level to 1. Chair items already in their
        // inventory keep their own stored type and level.
        d.chairType  = type;
        d.chairLevel = 1;
        plugin.savePlayerData();
        giveChair(target, type, 1);
        sender.sendMessage(Component.text("Gave " + cap(type) + " Chair to " + target.getName(), NamedTextColor.GREEN));
    }

    private void cmdReroll(Player p) {
        // The first chair found is rewritten in place. randomType can return the current type
        // again. The level drops to 1 and no souls are given back.
        ItemStack chair = findChairInInventory(p);
        if (chair == null) { p.sendMessage(Component.text("No chair in inventory!", NamedTextColor.RED)); return; }
        String newType = randomType();
        PlayerData d   = plugin.getPlayerData(p.getUniqueId());
        d.chairType    = newType;
        d.chairLevel   = 1;
        plugin.savePlayerData();
        applyMeta(chair, newType, 1);
        p.sendMessage(Component.text("Rerolled to " + cap(newType) + " Chair!", NamedTextColor.AQUA));
    }

    private void cmdUpgrade(Player p) {
        ItemStack chair = findChairInInventory(p);
        if (chair == null) { p.sendMessage(Component.text("No chair in inventory!", NamedTextColor.RED)); return; }
        String type  = getChairTypeFromItem(chair);
        int    level = getChairLevelFromItem(chair);
        if (type == null) { p.sendMessage(Component.text("Invalid chair.", NamedTextColor.RED)); return; }
        // Level 3 is the cap. Below that, each upgrade adds one level.
        if (level >= 3)   { p.sendMessage(Component.text("Already max level!", NamedTextColor.YELLOW)); return; }

        int souls = countSouls(p);
        // For example, a level 1 chair with 5 souls passes this check, loses 3 souls, becomes
        // level 2, and leaves 2 souls.
        if (souls < UPGRADE_COST) {
            p.sendMessage(Component.text("Need " + UPGRADE_COST + " Chair Souls (have " + souls + ").", NamedTextColor.RED));
            return;
        }
        // Runs only after the count check, so there are enough soul items for the loop to take
        // exactly UPGRADE_COST.
        removeSouls(p, UPGRADE_COST);
        int newLevel = level + 1;
        PlayerData d = plugin.getPlayerData(p.getUniqueId());
        // The type is written from the item as well, so PlayerData matches the chair that was
        // actually upgraded.
        d.chairType  = type;
        d.chairLevel = newLevel;
        plugin.savePlayerData();
        applyMeta(chair, type, newLevel);
        // The level is written as 1 or as a previous level plus one, and 3 and above are rejected,
        // so newLevel is normally 2 or 3 here.
        if (newLevel == 2) {
            p.sendMessage(Component.text("Upgraded to Lv2! Active ability unlocked — right-click to use.", NamedTextColor.GREEN));
        } else {
            p.sendMessage(Component.text("Upgraded to Lv3! Second effect added to your ability.", NamedTextColor.GREEN));
        }
    }

    private void cmdInfo(Player p) {
        ItemStack chair = findChairInInventory(p);
        // The type and level come from the item, not from PlayerData. When no chair is found, the
        // type is null and the method returns before the default level of 1 is used.
        String type  = chair != null ? getChairTypeFromItem(chair)  : null;
        int    level = chair != null ? getChairLevelFromItem(chair) : 1;
        if (type == null) { p.sendMessage(Component.text("No chair in inventory.", NamedTextColor.GRAY)); return; }
        p.sendMessage(Component.text("=== " + cap(type) + " Chair Lv " + level + " ===", NamedTextColor.GOLD));
        p.sendMessage(Component.text(desc(type, level), NamedTextColor.AQUA));
        if (level < 3)
            p.sendMessage(Component.text("Upgrade cost: " + UPGRADE_COST + " Chair Souls  |  Souls: " + countSouls(p), NamedTextColor.YELLOW));
    }

    private void cmdSouls(Player p, String[] args) {
        if (!p.hasPermission("chairsmp.admin")) { p.sendMessage(Component.text("No permission.", NamedTextColor.RED)); return; }
        // With no argument, 16 souls are given. Parsed values are clamped to 1–64, so "0" or "-5"
        // gives 1 and "100" gives 64.
        int amount = 16;
        if (args.length >= 2) {
            try { amount = Integer.parseInt(args[1]); } catch (NumberFormatException e) {
                p.sendMessage(Component.text("Usage: /chair souls [amount]", NamedTextColor.RED)); return;
            }
        }
        amount = Math.max(1, Math.min(amount, 64));
        p.getInventory().addItem(buildSoulItem(amount));
        p.sendMessage(Component.text("Given " + amount + "x Chair Soul(s).", NamedTextColor.GOLD));
    }

    private void help(Player p) {
        p.sendMessage(Component.text("--- ChairSMP 2.8 ---", NamedTextColor.GOLD));
        p.sendMessage(Component.text("/chair get",               NamedTextColor.YELLOW).append(Component.text(" - Get your chair",         NamedTextColor.WHITE)));
        p.sendMessage(Component.text("/chair reroll",            NamedTextColor.YELLOW).append(Component.text(" - Reroll chair type",      NamedTextColor.WHITE)));
        p.sendMessage(Component.text("/chair upgrade",           NamedTextColor.YELLOW).append(Component.text(" - Upgrade (3 souls) | Lv2=ability | Lv3=2nd effect", NamedTextColor.WHITE)));
        p.sendMessage(Component.text("/chair info",              NamedTextColor.YELLOW).append(Component.text(" - Chair info",              NamedTextColor.WHITE)));
        p.sendMessage(Component.text("/chair souls [n]",         NamedTextColor.YELLOW).append(Component.text(" - [Admin] Give Chair Souls", NamedTextColor.WHITE)));
        p.sendMessage(Component.text("Right-click chair (Lv2+) to activate!",  NamedTextColor.AQUA));
    }

    // ── Static helpers ────────────────────────────────────────────────────────

    static ItemStack buildChairItem(String type, int level) {
        // The material is only the carrier. Chair detection relies on the persistent data keys,
        // not on the material.
        ItemStack item = new ItemStack(Material.PRISMARINE_SHARD);
        applyMeta(item, type, level);
        return item;
    }

    static void applyMeta(ItemStack item, String type, int level) {
        // getItemMeta gives a copy, so the changes take effect only through setItemMeta at the
        // end. The stack passed in is modified directly, and its name reads like "Builder Chair
        // [Lv 2]".
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(cap(type) + " Chair  [Lv " + level + "]", NamedTextColor.WHITE));
        meta.setCustomModelData(CUSTOM_MODEL_DATA.getOrDefault(type, 0));
        meta.getPersistentDataContainer().set(CHAIR_TYPE_KEY,  PersistentDataType.STRING,  type);
        meta.getPersistentDataContainer().set(CHAIR_LEVEL_KEY, PersistentDataType.INTEGER, level);
        item.setItemMeta(meta);
    }

    static ItemStack buildSoulItem(int amount) {
        // The amount is clamped again, so direct callers also get a stack of 1–64.
        ItemStack soul = new ItemStack(Material.ECHO_SHARD, Math.max(1, Math.min(amount, 64)));
        ItemMeta meta  = soul.getItemMeta();
        meta.displayName(Component.text("Chair Soul", NamedTextColor.LIGHT_PURPLE));
        meta.getPersistentDataContainer().set(SOUL_KEY, PersistentDataType.BYTE, (byte) 1);
        soul.setItemMeta(meta);
        return soul;
    }

    static boolean isChairItem(ItemStack item) {
        // Null, air and meta-less stacks are rejected first. This keeps getItemMeta from being
        // called on items that have no meta.
        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(CHAIR_TYPE_KEY, PersistentDataType.STRING);
    }

    static String getChairTypeFromItem(ItemStack item) {
        if (!isChairItem(item)) return null;
        return item.getItemMeta().getPersistentDataContainer().get(CHAIR_TYPE_KEY, PersistentDataType.STRING);
    }

    static int getChairLevelFromItem(ItemStack item) {
        if (!isChairItem(item)) return 1;
        Integer l = item.getItemMeta().getPersistentDataContainer().get(CHAIR_LEVEL_KEY, PersistentDataType.INTEGER);
        return l != null ? l : 1;
    }

    static ItemStack findChairInInventory(Player p) {
        // Main contents are scanned in slot order, then the off hand. The first match wins, so
        // with several chairs only that one is read or edited.
        for (ItemStack i : p.getInventory().getContents()) if (isChairItem(i)) return i;
        if (isChairItem(p.getInventory().getItemInOffHand())) return p.getInventory().getItemInOffHand();
        return null;
    }

    static boolean isSoulItem(ItemStack item) {
        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(SOUL_KEY, PersistentDataType.BYTE);
    }

    private int countSouls(Player p) {
        int n = 0;
        // The sum covers every soul stack. For example, stacks of 2 and 5 give 7.
        for (ItemStack i : p.getInventory().getContents()) if (isSoulItem(i)) n += i.getAmount();
        return n;
    }

    private void removeSouls(Player p, int amount) {
        for (ItemStack i : p.getInventory().getContents()) {
            if (!isSoulItem(i)) continue;
            // Earlier stacks are used first. A stack larger than the remaining amount is shrunk
            // and the loop stops. Otherwise the stack is emptied and the remainder carries on. For
            // example, stacks of 2 and 5 with amount 3 become 0 and 4. If the remainder reaches 0,
            // the next soul stack takes this branch with no change.
            if (i.getAmount() > amount) { i.setAmount(i.getAmount() - amount); return; }
            amount -= i.getAmount();
            i.setAmount(0);
        }
    }

    private void giveChair(Player p, String type, int level) {
        p.getInventory().addItem(buildChairItem(type, level));
        p.sendMessage(Component.text("Got " + cap(type) + " Chair Lv " + level + "!", NamedTextColor.GOLD));
        // The tip is shown only for level 1 chairs, because level 2 is where the active ability
        // starts.
        if (level < 2)
            p.sendMessage(Component.text("Tip: Upgrade with " + UPGRADE_COST + " Chair Souls to unlock the active ability.", NamedTextColor.GRAY));
    }

    static String cap(String s) {
        // Uppercases only the first character, so "healer" becomes "Healer". An empty string stays
        // empty, and a null input would throw.
        return s.isEmpty() ? "" : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String randomType() {
        // Creates a new Random on each call and picks uniformly among the entries of VALID_TYPES.
        return VALID_TYPES.get(new Random().nextInt(VALID_TYPES.size()));
    }

    /**
     * Each inner default handles level 3 and any other level that is not 1 or 2. Types outside the
     * six known ones get "Unknown.".
     */
    private static String desc(String type, int level) {
        return switch (type) {
            case "builder"  -> switch (level) {
                case 1 -> "Lv1: Passive +2 HP  |  [Upgrade to unlock ability]";
                case 2 -> "Lv2: Passive +2 HP  |  Active: Haste I (20s)";
                default -> "Lv3: Passive +4 HP  |  Active: Haste II + Speed I (20s)";
            };
            case "strength" -> switch (level) {
                case 1 -> "Lv1: No passive  |  [Upgrade to unlock ability]";
                case 2 -> "Lv2: Active: Strength I (20s)";
                default -> "Lv3: Active: Strength II (20s)";
            };
            case "healer"   -> switch (level) {
                case 1 -> "Lv1: No passive  |  [Upgrade to unlock ability]";
                case 2 -> "Lv2: Active: Regen I (20s)";
                default -> "Lv3: Active: Regen II (20s)";
            };
            case "explorer" -> switch (level) {
                case 1 -> "Lv1: Passive Speed I  |  [Upgrade to unlock double-jump]";
                case 2 -> "Lv2: Passive Speed I  |  Active: Unlimited double-jumps 20s (2s cd/jump)";
                default -> "Lv3: Same as Lv2";
            };
            case "wealth"   -> switch (level) {
                case 1 -> "Lv1: No passive  |  [Upgrade to unlock ability]";
                case 2 -> "Lv2: Active: Luck I (20s)";
                default -> "Lv3: Active: Luck I + Saturation  |  Ore x2  |  Trades 50% off";
            };
            case "guardian" -> switch (level) {
                case 1 -> "Lv1: Passive Resistance I  |  [Upgrade to unlock ability]";
                case 2 -> "Lv2: Passive Resistance I  |  Active: Shield lock + Resistance IV + Slowness I (20s)";
                default -> "Lv3: Passive Resistance I + Speed I  |  Active: Shield lock + Resistance IV + Slowness I";
            };
            default -> "Unknown.";
        };
    }
}
