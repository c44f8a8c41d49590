// Stand-in (stubs/) for the Bukkit API's Color: the firework colours this plug-in uses.
package org.bukkit;

public enum Color {
    AQUA, GREEN
}
