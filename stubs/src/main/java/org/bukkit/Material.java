// Stand-in (stubs/) for the Bukkit API's Material: a handful of items.
package org.bukkit;

public enum Material {
    STONE, DIRT, DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, APPLE;

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
