// Stand-in (stubs/) for the Bukkit API's Event: the player it concerns; each stand-in event can be cancelled.
package org.bukkit.event;

import org.bukkit.entity.Player;

public class Event {
    private final Player player;
    private boolean cancelled;

    public Event(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
