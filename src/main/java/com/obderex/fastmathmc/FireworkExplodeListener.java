package com.obderex.fastmathmc;

import org.bukkit.entity.Firework;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class FireworkExplodeListener implements Listener {

    // onEnable hands the plug-in in; nothing here needs it
    public FireworkExplodeListener(FastMathMC plugin) {
    }

    @EventHandler
    public void onFireworkDamage(EntityDamageByEntityEvent event) {
        // Reward fireworks are marked "nodamage" in rewardPlayer
        if (event.getDamager() instanceof Firework) {
            Firework firework = (Firework) event.getDamager();
            // Only fireworks carrying the mark are spared; any other firework still damages
            // players, as otherFireworksStillHurt checks.
            if (firework.hasMetadata("nodamage")) {
                event.setCancelled(true);
            }
        }
    }
}
