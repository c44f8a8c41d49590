// Stand-in (stubs/) for the Bukkit API's YamlConfiguration, on SnakeYAML: top-level keys only;
// an ItemStack is written as a map whose "==" key marks its type.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration {
    private static final String ITEM_STACK = "org.bukkit.inventory.ItemStack";
    private Map<String, Object> values = new LinkedHashMap<>();

    public int getInt(String path, int def) {
        Object value = values.get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (values.get(path) instanceof List) {
            for (Object value : (List<?>) values.get(path)) {
                // Every element is kept through String.valueOf; Bukkit keeps only strings and
                // primitive wrappers.
                list.add(String.valueOf(value));
            }
        }
        return list;
    }

    public ItemStack getItemStack(String path, ItemStack def) {
        Object value = values.get(path);
        if (value instanceof Map && ITEM_STACK.equals(((Map<?, ?>) value).get("=="))) {
            Map<?, ?> map = (Map<?, ?>) value;
            return new ItemStack(Material.valueOf((String) map.get("type")), (Integer) map.get("amount"));
        }
        return def;
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }

    public String saveToString() {
        Map<String, Object> written = new LinkedHashMap<>();
        values.forEach((path, value) -> {
            if (value instanceof ItemStack) {
                ItemStack item = (ItemStack) value;
                value = Map.of("==", ITEM_STACK, "type", item.getType().name(), "amount", item.getAmount());
            }
            written.put(path, value);
        });
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(written);
    }

    @SuppressWarnings("unchecked")
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object loaded;
        try {
            loaded = new Yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage());
        }
        if (loaded != null && !(loaded instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a map.");
        }
        values = loaded == null ? new LinkedHashMap<>() : (Map<String, Object>) loaded;
    }
}
