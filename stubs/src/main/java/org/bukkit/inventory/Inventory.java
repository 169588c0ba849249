// Stand-in for the Paper server API, not the real server.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {

    private final Component title;
    private final InventoryType type;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, Component title, InventoryType type) {
        this.title = title;
        this.type = type;
        this.items = new ItemStack[size];
    }

    public InventoryType getType() { return type; }
    public int getSize() { return items.length; }
    Component title() { return title; }

    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    public ItemStack[] getContents() { return items.clone(); }

    public void setContents(ItemStack[] contents) {
        // Entries past the size are dropped; the server rejects a longer array.
        for (int i = 0; i < items.length; i++) items[i] = i < contents.length ? contents[i] : null;
    }

    public void clear() { java.util.Arrays.fill(items, null); }

    /** Fills similar stacks up to 64, then empty slots; what does not fit comes back by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int amount = stacks[i].getAmount();
            for (int slot = 0; slot < items.length && amount > 0; slot++) {
                ItemStack here = items[slot];
                if (here == null) {
                    items[slot] = stacks[i].clone();
                    // Stacks top out at 64 whatever the item; the server uses each item's own
                    // maximum stack size.
                    items[slot].setAmount(Math.min(64, amount));
                    amount -= items[slot].getAmount();
                } else if (here.isSimilar(stacks[i]) && here.getAmount() < 64) {
                    int moved = Math.min(64 - here.getAmount(), amount);
                    here.setAmount(here.getAmount() + moved);
                    amount -= moved;
                }
            }
            if (amount > 0) {
                ItemStack rest = stacks[i].clone();
                rest.setAmount(amount);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
