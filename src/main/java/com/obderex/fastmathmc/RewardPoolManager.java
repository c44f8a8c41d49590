package com.obderex.fastmathmc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Holds five reward pools, numbered 1 to 5 for callers and stored at indices 0 to 4. A player
 * counts as in edit mode exactly while their UUID is in originalInventories.
 */
public class RewardPoolManager {
    private static final int MAX_ITEMS = 36;
    private final List<ItemStack>[] rewardPools;
    private final Map<UUID, ItemStack[]> originalInventories = new HashMap<>();
    private final Set<UUID> lockedPlayers = new HashSet<>();
    private final Map<UUID, BukkitRunnable> editModeTasks = new HashMap<>(); // Track tasks for edit mode
    private final Map<UUID, Integer> playerEditModePool = new HashMap<>(); // Track which pool players are editing
    private final JavaPlugin plugin;

    public RewardPoolManager(JavaPlugin plugin) {
        this.plugin = plugin;
        rewardPools = new List[5];
        for (int i = 0; i < rewardPools.length; i++) {
            rewardPools[i] = new ArrayList<>();
        }
    }

    /**
     * Returns the live list, so changes made by the caller change the pool itself.
     */
    public List<ItemStack> getRewardPool(int poolIndex) {
        if (poolIndex < 1 || poolIndex > 5) {
            throw new IllegalArgumentException("Invalid pool index: " + poolIndex);
        }
        return rewardPools[poolIndex - 1];
    }

    /**
     * Replaces each pool with the entries under minecraft-rewards-pool-1 to -5. Entries that fail
     * to deserialize are skipped with a warning, so a pool can come back shorter than its config
     * list.
     */
    public void loadRewardsFromConfig() {
        for (int i = 0; i < rewardPools.length; i++) {
            List<String> rewardStrings = plugin.getConfig().getStringList("minecraft-rewards-pool-" + (i + 1));
            rewardPools[i].clear();
            for (String reward : rewardStrings) {
                ItemStack itemStack = ItemStackSerializer.deserializeItemStack(reward);
                if (itemStack != null) {
                    rewardPools[i].add(itemStack);
                } else {
                    plugin.getLogger().warning("Invalid reward entry in config for pool " + (i + 1) + ": " + reward);
                }
            }
        }
    }

    /**
     * Writes all five pools and saves the file, even if only one pool changed.
     */
    public void saveRewardsToConfig() {
        for (int i = 0; i < rewardPools.length; i++) {
            List<String> rewardStrings = new ArrayList<>();
            for (ItemStack reward : rewardPools[i]) {
                rewardStrings.add(ItemStackSerializer.serializeItemStack(reward));
            }
            plugin.getConfig().set("minecraft-rewards-pool-" + (i + 1), rewardStrings);
        }
        plugin.saveConfig();
    }

    public void startEditMode(Player player, int poolIndex) {
        if (poolIndex < 1 || poolIndex > 5) {
            player.sendMessage(ChatColor.RED.toString() + ChatColor.BOLD.toString() + "Usage: /fmeditrewards <1-5>");
            return;
        }

        UUID playerUUID = player.getUniqueId();
        if (originalInventories.containsKey(playerUUID)) {
            player.sendMessage(ChatColor.RED.toString() + ChatColor.BOLD.toString() + "You are already in edit mode. Use /fmsubmitrewards to save changes.");
            return;
        }

        // Pools fill in order. Pool 1 is always editable, while pool 3, for example, needs pools 1
        // and 2 to hold at least 36 items each.
        if (!canEditPool(poolIndex)) {
            player.sendMessage(ChatColor.RED.toString() + ChatColor.BOLD.toString() + "You cannot edit this reward pool until the lower pools are fully filled.");
            return;
        }

        // Save player's current inventory
        originalInventories.put(playerUUID, player.getInventory().getContents().clone());
        // The inventory must be saved before the clear below, or the player's items are lost.
        lockedPlayers.add(playerUUID); // Lock the player
        player.getInventory().clear();

        // Set player's inventory to the selected reward pool for editing
        for (ItemStack itemStack : rewardPools[poolIndex - 1]) {
            // addItem may merge similar items into fewer stacks than the pool holds.
            player.getInventory().addItem(itemStack.clone());
        }

        // Set the edit mode state and start tasks
        playerEditModePool.put(playerUUID, poolIndex);
        startEditModeTask(player, poolIndex);
        sendActionBarMessage(player, poolIndex);
    }

    public void submitRewards(Player player) {
        UUID playerUUID = player.getUniqueId();
        if (!originalInventories.containsKey(playerUUID)) {
            player.sendMessage(ChatColor.RED.toString() + ChatColor.BOLD.toString() + "Use /fmeditrewards first to prepare your inventory.");
            return;
        }

        // Set together with originalInventories in startEditMode, so it is present whenever the
        // check above passes.
        int poolIndex = playerEditModePool.get(playerUUID);
        // Clear the current reward pool and add the new items from the player's inventory
        rewardPools[poolIndex - 1].clear();

        // The pool is rebuilt from the editing inventory before the saved contents are put back.
        // Reversing the order would store the player's own items as rewards. Empty slots come back
        // as null and are skipped.
        for (ItemStack itemStack : player.getInventory().getContents()) {
            if (itemStack != null) {
                rewardPools[poolIndex - 1].add(itemStack.clone());
            }
        }

        // Restore player's original inventory
        player.getInventory().setContents(originalInventories.get(playerUUID));
        originalInventories.remove(playerUUID);
        lockedPlayers.remove(playerUUID); // Unlock the player
        playerEditModePool.remove(playerUUID); // Remove from edit mode tracking

        // Save the modified rewards to config
        saveRewardsToConfig();
        stopEditModeTask(player); // Stop the title and action bar

        player.sendMessage(ChatColor.GREEN.toString() + ChatColor.BOLD + "Your rewards for pool " + poolIndex + " have been updated and your original inventory has been restored.");
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HARP, 1.0f, 1.0f);
    }

    private void startEditModeTask(Player player, int poolIndex) {
        UUID playerUUID = player.getUniqueId();

        // Customize the title and subtitle
        String titleMessage = ChatColor.BOLD + "" + ChatColor.RED + "REWARD POOL EDIT MODE";
        // The title's stay time is 1,000,000 ticks, about 13.9 hours at 20 ticks per second. It
        // stays until resetTitle in stopEditModeTask.
        String subtitleMessage = ChatColor.GOLD + "Add items to your inventory and use " + ChatColor.GREEN + "/fmsubmitrewards";

        // Send the custom title with locked duration
        player.sendTitle(titleMessage, subtitleMessage, 10, 1000000, 10);

        // Play a notification sound
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HARP, 1.0f, 1.0f);

        // Repeating task that currently does nothing
        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
            }
        };

        // Run the task every 20 ticks (each second)
        task.runTaskTimer(plugin, 0, 20);
        editModeTasks.put(playerUUID, task);
    }

    private void stopEditModeTask(Player player) {
        UUID playerUUID = player.getUniqueId();

        // Cancel any ongoing tasks
        if (editModeTasks.containsKey(playerUUID)) {
            editModeTasks.get(playerUUID).cancel();
            editModeTasks.remove(playerUUID); // Remove the task from tracking
        }

        // Reset the title and action bar message
        player.resetTitle();
        clearActionBarMessage(player); // Clear any action bar message
    }

    /**
     * Shows the pool number every 20 ticks. The task cancels itself once the player leaves
     * playerEditModePool.
     */
    private void sendActionBarMessage(Player player, int poolIndex) {
        UUID playerUUID = player.getUniqueId();

        // Set up the task for updating the action bar
        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                if (playerEditModePool.containsKey(playerUUID)) {
                    player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(ChatColor.BOLD + "EDITING POOL: " + ChatColor.GOLD + poolIndex));
                } else {
                    // Stop sending the action bar if the player exits edit mode
                    cancel();
                }
            }
        };

        // Run the task every second (20 ticks)
        task.runTaskTimer(plugin, 0, 20);
        editModeTasks.put(playerUUID, task); // Track the task to manage it
    }

    private void clearActionBarMessage(Player player) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent("")); // Clear the action bar message
    }

    public boolean isPlayerInEditMode(Player player) {
        return originalInventories.containsKey(player.getUniqueId());
    }

    public boolean isPlayerLocked(Player player) {
        return lockedPlayers.contains(player.getUniqueId());
    }

    /**
     * Leaves edit mode without saving, so any edits to the pool are discarded. Does nothing for a
     * player who is not in edit mode.
     */
    public void restorePlayerInventory(Player player) {
        UUID playerUUID = player.getUniqueId();
        if (originalInventories.containsKey(playerUUID)) {
            player.getInventory().setContents(originalInventories.get(playerUUID));
            originalInventories.remove(playerUUID);
            lockedPlayers.remove(playerUUID); // Unlock the player
            stopEditModeTask(player); // Stop any active edit mode tasks
            playerEditModePool.remove(playerUUID); // Remove from edit mode tracking
        }
    }

    /**
     * Only cancels tasks. Saved inventories, locks and pool tracking are left as they are.
     */
    public void stopAllEditModeTasks() {
        for (BukkitRunnable task : editModeTasks.values()) {
            if (task != null) {
                task.cancel(); // Cancel the task if it's not null
            }
        }
        editModeTasks.clear(); // Remove from tracking
    }

    /**
     * Checks only pools below poolIndex, and a pool counts as full at MAX_ITEMS or more.
     */
    private boolean canEditPool(int poolIndex) {
        for (int i = 0; i < poolIndex - 1; i++) {
            if (rewardPools[i].size() < MAX_ITEMS) { // Every lower pool must be full
                return false;
            }
        }
        return true;
    }
}
