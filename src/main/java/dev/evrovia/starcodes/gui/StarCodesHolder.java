/*
 * Carries the context of one admin inventory (its screen, edited code ID and page), so click
 * handlers that find this holder on an inventory know what was open.
 */
package dev.evrovia.starcodes.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public final class StarCodesHolder implements InventoryHolder {
    private final GuiScreen screen;
    private final String code;
    private final int page;
    private Inventory inventory;

    public StarCodesHolder(GuiScreen screen, String code, int page) {
        this.screen = screen;
        this.code = code;
        this.page = page;
    }

    public GuiScreen screen() { return screen; }
    public String code() { return code; }
    public int page() { return page; }
    /**
     * GuiManager calls this right after Bukkit.createInventory, because the inventory needs the
     * holder first; until then getInventory returns null.
     */
    public void inventory(Inventory inventory) { this.inventory = inventory; }
    @Override public @NotNull Inventory getInventory() { return inventory; }
}
