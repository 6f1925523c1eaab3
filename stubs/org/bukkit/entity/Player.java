/* Stand-in for the Paper server API, not part of the plug-in: see README. */
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A player on the stand-in server. Messages and opened menus are printed to its console.
 */
public final class Player implements HumanEntity {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private InventoryView view;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        // The id an offline-mode server gives a player of this name.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[to " + name + "] " + Server.plain(message));
    }

    /**
     * Prints the title, then each slot whose item has a name: slot, material, name and lore.
     */
    public void openInventory(Inventory inventory) {
        view = new InventoryView(inventory);
        server.print("[menu for " + name + "] " + Server.plain(inventory.title()));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || !item.hasItemMeta()) continue;
            String itemName = Server.plain(item.getItemMeta().displayName());
            if (itemName.isBlank()) continue;
            List<String> lore = item.getItemMeta().lore().stream().map(Server::plain).toList();
            server.print("  " + slot + " " + item.getType() + " " + itemName + " | " + String.join(" | ", lore));
        }
    }

    /**
     * Null when no menu is open.
     */
    public InventoryView getOpenInventory() {
        return view;
    }

    public void closeInventory() {
        view = null;
    }

    public EntityScheduler getScheduler() {
        return new EntityScheduler();
    }
}
