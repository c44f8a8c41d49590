// Stand-in (stubs/) for the Bukkit API's EntityDamageByEntityEvent: the damager hurts a player.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class EntityDamageByEntityEvent extends Event {
    private final Object damager;

    public EntityDamageByEntityEvent(Object damager, Player player) {
        super(player);
        this.damager = damager;
    }

    public Object getDamager() {
        return damager;
    }
}
