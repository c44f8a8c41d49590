/*
 * Converts an ItemStack to a Base64 string and back. The stack is stored under the key "item" in a
 * YamlConfiguration, and the YAML text is then encoded. Serialization rejects null;
 * deserialization rejects blank input and returns null when Base64 decoding or YAML parsing fails.
 */
package com.obderex.fastmathmc;

import java.util.Base64;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class ItemStackSerializer {

    public static String serializeItemStack(ItemStack itemStack) {
        if (itemStack == null) {
            throw new IllegalArgumentException("ItemStack cannot be null");
        }

        YamlConfiguration config = new YamlConfiguration();
        config.set("item", itemStack);
        // getBytes here and new String below both use the platform default charset, so a string
        // round-trips when both sides run with the same default.
        return Base64.getEncoder().encodeToString(config.saveToString().getBytes());
    }

    public static ItemStack deserializeItemStack(String data) {
        if (data == null || data.trim().isEmpty()) {
            throw new IllegalArgumentException("Input data for deserialization is null or empty");
        }

        try {
            byte[] decodedBytes = Base64.getDecoder().decode(data);
            String decodedString = new String(decodedBytes);

            YamlConfiguration config = new YamlConfiguration();
            config.loadFromString(decodedString);

            // Returns null when the decoded YAML has no "item" key or its value is not an
            // ItemStack.
            return config.getItemStack("item", null);
        } catch (IllegalArgumentException | InvalidConfigurationException e) {
            System.err.println("Failed to decode base64 or load configuration: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
}
