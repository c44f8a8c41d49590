// Stand-in (stubs/) for the Bukkit API's Firework: detonating it damages every player in the world,
// unless a listener cancels that damage event.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.metadata.FixedMetadataValue;

public class Firework {
    private final Server world;
    private final Map<String, FixedMetadataValue> metadata = new HashMap<>();
    private FireworkMeta meta = new FireworkMeta();

    public Firework(Server world) {
        this.world = world;
    }

    public FireworkMeta getFireworkMeta() {
        return meta;
    }

    public void setFireworkMeta(FireworkMeta meta) {
        this.meta = meta;
    }

    /**
     * Keeps one value per key and replaces any earlier one; Bukkit keeps a value per owning
     * plug-in under each key.
     */
    public void setMetadata(String key, FixedMetadataValue value) {
        metadata.put(key, value);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public void detonate() {
        world.print("console", "Firework exploded: " + meta);
        for (Player player : world.getOnlinePlayers()) {
            EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(this, player);
            world.callEvent(event);
            world.print("console", player.getName() + (event.isCancelled() ? " was spared by the firework" : " was hurt by the firework"));
        }
    }
}
