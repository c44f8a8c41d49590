/*
 * Runs a timed arithmetic challenge in chat and gives a random item reward to the first player who
 * answers correctly. onEnable loads config, wires commands and listeners, and then calls
 * scheduleNextEvent, which queues startMathEvent after the configured interval. startMathEvent
 * sets the shared currentAnswer and eventInProgress fields and queues a one-minute timeout. A
 * correct /fma answer or that timeout, whichever comes first, clears the flag and schedules the
 * next event. Reward items come from five pools held by RewardPoolManager, and the move,
 * block-break and quit listeners defer to that manager's lock and inventory restore.
 */
package com.obderex.fastmathmc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class FastMathMC extends JavaPlugin implements CommandExecutor, Listener {
    /**
     * Minutes between events. It is read from "event-interval" and written back by /fmsettime.
     */
    private int eventIntervalMinutes;
    /**
     * Epoch milliseconds at which the pending event is due, recomputed on each schedule.
     */
    private long nextEventTime;
    private final Random random = new Random();
    /**
     * Expected answer of the running event. It is reset to -1 when an event ends, but /fma
     * compares against it only while eventInProgress is true.
     */
    private int currentAnswer;
    /**
     * Pending delayed task that starts the next event; scheduleNextEvent replaces it.
     */
    private BukkitRunnable eventTask;
    /**
     * Pending one-minute timeout for the running event, cancelled when someone answers correctly.
     */
    private BukkitRunnable eventEndTask;
    /**
     * True from the moment a challenge is posted until it is answered or times out; it blocks
     * overlapping events.
     */
    private boolean eventInProgress = false;
    private long eventStartTime;
    private RewardPoolManager rewardPoolManager;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml into the data folder only if no file is there yet, so
        // loadConfig reads either the saved values or the defaults.
        saveDefaultConfig();
        // The manager is built before loadConfig because loadConfig reads reward pools through it.
        rewardPoolManager = new RewardPoolManager(this);
        loadConfig();
        // getCommand returns null for a command not declared in plugin.yml, so each of these names
        // must be declared there.
        getCommand("fma").setExecutor(this);
        getCommand("fmnextevent").setExecutor(this);
        getCommand("fmsettime").setExecutor(this);
        getCommand("fmforceevent").setExecutor(this);
        getCommand("fmeditrewards").setExecutor(this);
        getCommand("fmsubmitrewards").setExecutor(this);

        ConsoleCommandSender console = getServer().getConsoleSender();
        console.sendMessage(ChatColor.AQUA + "===================================");
        console.sendMessage(ChatColor.AQUA + "|           " + ChatColor.GOLD + "FastMathMC" + ChatColor.AQUA + "            |");
        console.sendMessage(ChatColor.AQUA + "|---------------------------------|");
        console.sendMessage(ChatColor.AQUA + "|          " + ChatColor.GREEN + "Version 1.2" + ChatColor.AQUA + "            |");
        console.sendMessage(ChatColor.AQUA + "===================================");
        // Registers this class so that its move, block-break and quit handlers receive events.
        getServer().getPluginManager().registerEvents(this, this);
        getServer().getPluginManager().registerEvents(new FireworkExplodeListener(this), this);

        // The first challenge fires one full interval after the plugin enables.
        scheduleNextEvent();
    }

    @Override
    public void onDisable() {
        // Cancels the pending start and timeout tasks so neither runs once the plugin is disabled.
        if (eventTask != null) {
            eventTask.cancel();
        }
        if (eventEndTask != null) {
            eventEndTask.cancel();
        }
        rewardPoolManager.stopAllEditModeTasks();
    }

    private void loadConfig() {
        // A missing key gives 10 minutes.
        eventIntervalMinutes = getConfig().getInt("event-interval", 10);
        rewardPoolManager.loadRewardsFromConfig();
    }

    private void saveConfigChanges() {
        // The interval and the reward pools are written to the same config and then saved to disk
        // in one saveConfig call.
        getConfig().set("event-interval", eventIntervalMinutes);
        rewardPoolManager.saveRewardsToConfig();
        saveConfig();
    }

    private void scheduleNextEvent() {
        // Cancelling the old start task first keeps exactly one pending start, even when
        // /fmsettime or the end of a forced event reschedules while a timer is still running.
        if (eventTask != null) {
            eventTask.cancel();
        }

        // With a 10-minute interval this is now plus 600000 ms.
        nextEventTime = System.currentTimeMillis() + eventIntervalMinutes * 60000L;

        eventTask = new BukkitRunnable() {
            @Override
            public void run() {
                startMathEvent();
            }
        };

        // At 20 ticks per second, 10 minutes gives 10 * 60 * 20 = 12000 ticks.
        long delayTicks = eventIntervalMinutes * 60 * 20L;
        eventTask.runTaskLater(this, delayTicks);
    }

    private void startMathEvent() {
        // A start that arrives while a challenge is running does nothing.
        if (eventInProgress) return;
        eventInProgress = true;

        // Each operand falls in 10..99.
        int num1 = random.nextInt(90) + 10;
        int num2 = random.nextInt(90) + 10;
        String operator;
        // Each of the four operators is chosen with equal chance. Subtraction can give a negative
        // answer (23 - 57 = -34), and multiplication can give up to 99 * 99 = 9801.
        switch (random.nextInt(4)) {
            case 0:
                operator = "+";
                currentAnswer = num1 + num2;
                break;
            case 1:
                operator = "-";
                currentAnswer = num1 - num2;
                break;
            case 2:
                operator = "*";
                currentAnswer = num1 * num2;
                break;
            case 3:
                operator = "/";
                // For example, 84 / 12 = 7 stays a division, while 85 / 12 becomes 85 + 12 = 97.
                if (num1 % num2 == 0) {
                    currentAnswer = num1 / num2;
                } else {
                    // Fall back to addition when the division is not exact
                    operator = "+";
                    currentAnswer = num1 + num2;
                }
                break;
            // nextInt(4) yields only 0 to 3, so this branch never runs, but it lets the compiler
            // see that operator is always assigned.
            default:
                operator = "+";
                currentAnswer = num1 + num2;
                break;
        }

        // The operator shown is the one left after any fallback, so the printed expression always
        // matches currentAnswer.
        String challengeMessage = ChatColor.YELLOW + ChatColor.BOLD.toString() + "Quick Math Challenge: " + ChatColor.AQUA + num1 + " " + operator + " " + num2;
        String submitMessage = ChatColor.GOLD + ChatColor.BOLD.toString() + "Type /fma <answer> to submit your answer!";
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.sendMessage(challengeMessage);
            player.sendMessage(submitMessage);
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
        }

        eventStartTime = System.currentTimeMillis();

        if (eventInProgress) {
            // Ends the event after one minute (1200 ticks) if nobody answered
            eventEndTask = new BukkitRunnable() {
                @Override
                public void run() {
                    // A correct answer clears this flag and cancels the task, so this check stops
                    // a late timeout from announcing or rescheduling a second time.
                    if (eventInProgress) {
                        String noAnswerMessage = ChatColor.RED + ChatColor.BOLD.toString() + "No one answered in time! Event ended.";
                        for (Player player : Bukkit.getOnlinePlayers()) {
                            player.sendMessage(noAnswerMessage);
                            player.playSound(player.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 1.0f, 1.0f);
                        }
                        currentAnswer = -1;
                        eventInProgress = false;
                        // After a timeout, the next interval is counted from this moment.
                        scheduleNextEvent();
                    }
                }
            };
            eventEndTask.runTaskLater(this, 1200L);
        }
    }

    /**
     * Picks a non-empty pool from 1 to 5 with equal chance, and then an item within it with equal
     * chance. So with one item in pool 1 and nine in pool 2, that lone item is given half the
     * time.
     */
    private void rewardPlayer(Player player) {
        List<Integer> nonEmptyPools = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            List<ItemStack> pool = rewardPoolManager.getRewardPool(i);
            if (pool != null && !pool.isEmpty()) {
                nonEmptyPools.add(i);
            }
        }

        // With no items in any pool the player gets only this message, with no item and no
        // firework.
        if (nonEmptyPools.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No rewards are configured in any pool.");
            return;
        }

        int poolIndex = nonEmptyPools.get(random.nextInt(nonEmptyPools.size()));
        List<ItemStack> selectedPool = rewardPoolManager.getRewardPool(poolIndex);

        ItemStack reward = selectedPool.get(random.nextInt(selectedPool.size()));

        if (reward != null) {
            // addItem returns the stacks that did not fit, and these are dropped at the player's
            // feet, so a full inventory loses nothing. The clone leaves the pool's own stack
            // untouched.
            for (ItemStack leftover : player.getInventory().addItem(reward.clone()).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
            player.sendMessage(ChatColor.GOLD + ChatColor.BOLD.toString() + "Congratulations! " + ChatColor.GREEN + "You received a reward!");

            // A flickering burst firework is spawned at the player and tagged with "nodamage"
            // metadata owned by this plugin.
            Firework firework = player.getWorld().spawn(player.getLocation(), Firework.class);
            FireworkMeta meta = firework.getFireworkMeta();
            meta.addEffect(FireworkEffect.builder()
                    .with(FireworkEffect.Type.BURST)
                    .withColor(Color.AQUA)
                    .withFade(Color.GREEN)
                    .flicker(true)
                    .build());
            meta.setPower(1);
            firework.setFireworkMeta(meta);
            firework.setMetadata("nodamage", new FixedMetadataValue(this, true));

            // The firework is detonated on the next tick instead of flying up.
            new BukkitRunnable() {
                @Override
                public void run() {
                    firework.detonate();
                }
            }.runTaskLater(this, 1L);
        }
    }

    /**
     * Upper-cases the name before matching. Bukkit's matchMaterial returns null when no material
     * matches.
     */
    public Material parseMaterial(String input) {
        return Material.matchMaterial(input.toUpperCase());
    }

    /**
     * Accepts a reward only when the amount is positive and the name resolves to a Material. For
     * example, ("diamond", 3) passes, while ("diamond", 0) or ("", 3) fails.
     */
    private boolean isRewardValid(String item, int amount) {
        if (amount <= 0) return false;
        if (item == null || item.isEmpty()) return false;
        Material material = parseMaterial(item);
        return material != null;
    }

    /**
     * Dispatches on the registered command name rather than the typed label, so aliases reach the
     * same branch. An unknown name returns false.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("fma")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("This command can only be used by players.");
                return true;
            }

            Player player = (Player) sender;

            if (!player.hasPermission("fastmathmc.use.fma")) {
                player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
                return true;
            }

            if (args.length != 1) {
                player.sendMessage(ChatColor.RED + ChatColor.BOLD.toString() + "Usage: /fma <answer>");
                return true;
            }
            // The argument count is checked first, so a wrong count gets the usage message even
            // when no event is running.
            if (!eventInProgress) {
                player.sendMessage(ChatColor.RED + ChatColor.BOLD.toString() + "No event is currently active.");
                return true;
            }
            try {
                int answer = Integer.parseInt(args[0]);
                // A wrong guess leaves the event running, so any player may try again until the
                // timeout.
                if (answer == currentAnswer) {
                    // Other players get the announcement and the sound; the winner gets only the
                    // sound here and the reward message from rewardPlayer.
                    for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                        if (!onlinePlayer.equals(player)) {
                            onlinePlayer.sendMessage(ChatColor.GREEN + ChatColor.BOLD.toString() + player.getName() + " answered correctly!");
                            onlinePlayer.playSound(onlinePlayer.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
                        } else {
                            onlinePlayer.playSound(onlinePlayer.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
                        }
                    }
                    // The reward is given before the state is cleared. Cancelling eventEndTask
                    // stops the "no one answered" message, and scheduleNextEvent restarts the
                    // countdown from now.
                    rewardPlayer(player);
                    currentAnswer = -1;
                    eventInProgress = false;
                    if (eventEndTask != null) {
                        eventEndTask.cancel();
                    }
                    scheduleNextEvent();
                } else {
                    player.sendMessage(ChatColor.RED + ChatColor.BOLD.toString() + "Incorrect answer. Try again!");
                }
            } catch (NumberFormatException e) {
                player.sendMessage(ChatColor.RED + ChatColor.BOLD.toString() + "Invalid number format.");
            }
            return true;
        } else if (command.getName().equalsIgnoreCase("fmnextevent")) {
            if (!sender.hasPermission("fastmathmc.use.fmnextevent")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
                return true;
            }
            // This reports the configured interval, not the time left until the next event.
            sender.sendMessage(ChatColor.YELLOW + ChatColor.BOLD.toString() + "Current event interval is: " + eventIntervalMinutes + " minutes.");
            return true;
        } else if (command.getName().equalsIgnoreCase("fmsettime")) {
            if (!sender.hasPermission("fastmathmc.use.fmsettime")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
                return true;
            }
            if (args.length != 1) {
                sender.sendMessage(ChatColor.RED + ChatColor.BOLD.toString() + "Usage: /fmsettime <minutes>");
                return true;
            }
            try {
                // Any integer that parses is stored, saved to disk and then used for a new
                // schedule counted from now.
                int time = Integer.parseInt(args[0]);
                eventIntervalMinutes = time;
                saveConfigChanges();
                sender.sendMessage(ChatColor.GREEN + ChatColor.BOLD.toString() + "Event interval set to: " + time + " minutes.");
                scheduleNextEvent();
            } catch (NumberFormatException e) {
                sender.sendMessage(ChatColor.RED + ChatColor.BOLD.toString() + "Invalid time format.");
            }
            return true;
        } else if (command.getName().equalsIgnoreCase("fmforceevent")) {
            if (!sender.hasPermission("fastmathmc.use.fmforceevent")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
                return true;
            }
            // startMathEvent would ignore the call on its own; this check only adds a message for
            // the sender. When a forced event ends, scheduleNextEvent replaces the pending timer,
            // so the regular countdown restarts.
            if (eventInProgress) {
                sender.sendMessage(ChatColor.RED + ChatColor.BOLD.toString() + "An event is already in progress.");
                return true;
            }
            startMathEvent();
            return true;
        } else if (command.getName().equalsIgnoreCase("fmeditrewards")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("This command can only be used by players.");
                return true;
            }

            Player player = (Player) sender;

            if (!player.hasPermission("fastmathmc.use.fmeditrewards")) {
                player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
                return true;
            }

            // Apart from the number format, the index is not checked here before it goes to
            // startEditMode.
            if (args.length != 1) {
                player.sendMessage(ChatColor.RED + ChatColor.BOLD.toString() + "Usage: /fmeditrewards <1-5>");
                return true;
            }

            try {
                int poolIndex = Integer.parseInt(args[0]);
                rewardPoolManager.startEditMode(player, poolIndex);
            } catch (NumberFormatException e) {
                player.sendMessage(ChatColor.RED + "Invalid pool index. Please enter a number.");
            }

            return true;
        } else if (command.getName().equalsIgnoreCase("fmsubmitrewards")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("This command can only be used by players.");
                return true;
            }

            Player player = (Player) sender;

            if (!player.hasPermission("fastmathmc.use.fmsubmitrewards")) {
                player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
                return true;
            }

            rewardPoolManager.submitRewards(player);
            return true;
        }
        return false;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Every move of a player the manager reports as locked is cancelled, so the player stays
        // in place.
        if (rewardPoolManager.isPlayerLocked(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        // Locked players also cannot break blocks.
        if (rewardPoolManager.isPlayerLocked(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Runs for every player who quits, whether or not they were in edit mode.
        rewardPoolManager.restorePlayerInventory(player);
    }
}
