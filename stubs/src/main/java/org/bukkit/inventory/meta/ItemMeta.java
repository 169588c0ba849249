// Stand-in for the Paper server API, not the real server.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * This stub's ItemMeta holds only a display name and lore; Paper's also holds enchantments, item
 * flags and persistent data, among more.
 */
public class ItemMeta implements Cloneable {

    private Component displayName;
    private List<Component> lore;

    public Component displayName() { return displayName; }
    public void displayName(Component name) { displayName = name; }
    public boolean hasDisplayName() { return displayName != null; }

    /** The display name in legacy § codes, "" when there is none. */
    public String getDisplayName() {
        return displayName == null ? "" : LegacyComponentSerializer.legacySection().serialize(displayName);
    }

    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    public void lore(List<? extends Component> lines) { lore = lines == null ? null : new ArrayList<>(lines); }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && m.getClass() == getClass()
                && Objects.equals(m.displayName, displayName) && Objects.equals(m.lore, lore);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore); }
}
