// Stand-in (stubs/) for the Bukkit API's player inventory: 36 slots; an added item takes the first free one, if there is one.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Inventory {
    private static final int SIZE = 36;
    private ItemStack[] contents = new ItemStack[SIZE];

    // Returns what found no free slot, under the index of its argument
    public Map<Integer, ItemStack> addItem(ItemStack item) {
        // Like items never merge here; Bukkit fills matching stacks before it takes a free slot.
        int free = Arrays.asList(contents).indexOf(null);
        if (free < 0) {
            return Map.of(0, item);
        }
        contents[free] = item;
        return Map.of();
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    public void setContents(ItemStack[] items) {
        contents = Arrays.copyOf(items, SIZE);
    }

    public void clear() {
        contents = new ItemStack[SIZE];
    }

    @Override
    public String toString() {
        List<ItemStack> items = new ArrayList<>(Arrays.asList(contents));
        items.removeIf(item -> item == null);
        return items.toString();
    }
}
