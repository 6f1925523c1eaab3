/* Stand-in for the Paper server API, not part of the plug-in: see README. */
package org.bukkit.inventory;

/**
 * What a player has open: the menu on top of the player's own inventory.
 */
public final class InventoryView {
    private final Inventory top;

    public InventoryView(Inventory top) {
        this.top = top;
    }

    public Inventory getTopInventory() {
        return top;
    }
}
