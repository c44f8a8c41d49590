/*
 * Handles two player-only commands by passing them to a RewardPoolManager. One reads a single
 * numeric argument as a pool index and starts edit mode for that player; the other submits the
 * player's rewards.
 */
package com.obderex.fastmathmc;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandHandler implements CommandExecutor {

    private final RewardPoolManager rewardPoolManager;

    public CommandHandler(RewardPoolManager rewardPoolManager) {
        this.rewardPoolManager = rewardPoolManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command-block senders are turned away before the cast to Player.
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        Player player = (Player) sender;

        if (command.getName().equalsIgnoreCase("fmeditrewards")) {
            if (args.length != 1) {
                player.sendMessage("Usage: /fmeditrewards <poolIndex>");
                return true;
            }

            try {
                // Only the number format is checked here, so any parsed index, such as 0 or 42,
                // goes straight to startEditMode.
                int poolIndex = Integer.parseInt(args[0]);
                rewardPoolManager.startEditMode(player, poolIndex);
            } catch (NumberFormatException e) {
                player.sendMessage("Invalid pool index. Please enter a number between 1 and 5.");
            }

            return true;
        } else if (command.getName().equalsIgnoreCase("fmsubmitrewards")) {
            rewardPoolManager.submitRewards(player);
            return true;
        }

        // Returning false for any other command name makes Bukkit show that command's usage text.
        return false;
    }
}
