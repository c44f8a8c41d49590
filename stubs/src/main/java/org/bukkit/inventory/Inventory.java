// Stand-in (stubs/) for the Bukkit API's player inventory: 36 slots; an added item takes the first free one.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Inventory {
    private static final int SIZE = 36;
    private ItemStack[] contents = new ItemStack[SIZE];

    public void addItem(ItemStack item) {
        int free = Arrays.asList(contents).indexOf(null);
        if (free >= 0) {
            contents[free] = item;
        }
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
