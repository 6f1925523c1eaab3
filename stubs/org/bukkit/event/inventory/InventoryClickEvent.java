/* Stand-in for the Paper server API, not part of the plug-in: see README. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public final class InventoryClickEvent extends InventoryInteractEvent {
    private final ItemStack currentItem;

    public InventoryClickEvent(InventoryView view, HumanEntity who, ItemStack currentItem) {
        super(view, who);
        this.currentItem = currentItem;
    }

    public ItemStack getCurrentItem() {
        return currentItem;
    }
}
