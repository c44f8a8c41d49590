// Stand-in (stubs/) for the Bukkit API's InvalidConfigurationException: malformed YAML.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
