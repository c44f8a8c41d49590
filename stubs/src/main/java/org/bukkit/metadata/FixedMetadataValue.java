// Stand-in (stubs/) for the Bukkit API's FixedMetadataValue: a value a plug-in attaches to an entity
// (only whether a key is set is ever read).
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public class FixedMetadataValue {
    /**
     * Both arguments are dropped here; Bukkit's keeps the value for reading.
     */
    public FixedMetadataValue(JavaPlugin owningPlugin, Object value) {
    }
}
