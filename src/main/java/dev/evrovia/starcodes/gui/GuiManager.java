/*
 * Builds the three 54-slot admin inventories, each backed by a StarCodesHolder: a paged list of
 * codes, an editor for one code, and a list of that code's reward commands. Every clickable item
 * stores its GuiAction, and where relevant a code ID and a value, in the item's persistent data
 * under three plugin-namespaced keys. action, code and value read those tags back, so listeners
 * can act on a click without relying on slot positions. Each screen first fills every slot with a
 * glass-pane filler, then overwrites the button slots. The edit and command screens fall back to
 * main page 0 when the code no longer exists.
 */
package dev.evrovia.starcodes.gui;

import dev.evrovia.starcodes.model.StarCode;
import dev.evrovia.starcodes.service.MessageService;
import dev.evrovia.starcodes.storage.CodeRepository;
import dev.evrovia.starcodes.storage.UsageRepository;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class GuiManager {
    /**
     * These are the 28 inner slots of a six-row chest (rows two to five, columns two to eight),
     * leaving a border. Their count fixes the page size at 28 codes and caps the command list at
     * 28 entries.
     */
    private static final int[] CODE_SLOTS = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
    private final JavaPlugin plugin;
    private final CodeRepository codes;
    private final UsageRepository usage;
    private final MessageService messages;
    /**
     * These keys are namespaced by the plugin so the tags stay separate from other plugins' item
     * data. Listeners reach them through the accessors below.
     */
    private final NamespacedKey actionKey;
    private final NamespacedKey codeKey;
    private final NamespacedKey valueKey;

    public GuiManager(JavaPlugin plugin, CodeRepository codes, UsageRepository usage, MessageService messages) {
        this.plugin = plugin;
        this.codes = codes;
        this.usage = usage;
        this.messages = messages;
        this.actionKey = new NamespacedKey(plugin, "gui_action");
        this.codeKey = new NamespacedKey(plugin, "gui_code");
        this.valueKey = new NamespacedKey(plugin, "gui_value");
    }

    public NamespacedKey actionKey() { return actionKey; }
    public NamespacedKey codeKey() { return codeKey; }
    public NamespacedKey valueKey() { return valueKey; }

    public void openMain(Player player, int page) {
        // Negative pages clamp to 0. There is no upper clamp, so a page past the end shows an
        // empty code area.
        StarCodesHolder holder = new StarCodesHolder(GuiScreen.MAIN, null, Math.max(0, page));
        Inventory inventory = Bukkit.createInventory(holder, 54, messages.component(messages.configured("admin-gui.title", "<gold>StarCodes Admin")));
        // The holder must reference its inventory before the inventory is shown, so that
        // getInventory works during click handling.
        holder.inventory(inventory);
        fill(inventory);
        List<StarCode> all = codes.allSorted();
        // Worked example: page 2 starts at index 56 and shows codes 56 to 83 of the sorted list,
        // and the loop stops early once the list runs out.
        int start = Math.max(0, page) * CODE_SLOTS.length;
        for (int i = 0; i < CODE_SLOTS.length; i++) {
            int index = start + i;
            if (index >= all.size()) break;
            StarCode code = all.get(index);
            inventory.setItem(CODE_SLOTS[i], codeItem(code));
        }
        // The previous and next buttons are always placed; the click handler decides whether
        // paging is possible, using the page stored in the holder.
        inventory.setItem(45, button(Material.ARROW, "<yellow>Previous Page", List.of("<gray>Go back one page."), GuiAction.MAIN_PREV, null, null));
        inventory.setItem(49, button(Material.EMERALD, "<green>Create Code", List.of("<gray>Create a new redeemable code.", "<dark_gray>Input is handled in chat."), GuiAction.CREATE_CODE, null, null));
        inventory.setItem(50, button(Material.AMETHYST_SHARD, "<light_purple>Reload", List.of("<gray>Reload config, codes and data files."), GuiAction.RELOAD, null, null));
        inventory.setItem(53, button(Material.ARROW, "<yellow>Next Page", List.of("<gray>Go forward one page."), GuiAction.MAIN_NEXT, null, null));
        player.openInventory(inventory);
    }

    public void openEdit(Player player, String id) {
        StarCode code = codes.get(id).orElse(null);
        if (code == null) {
            openMain(player, 0);
            return;
        }
        // %code% is substituted after the configurable title is read, so a custom title can put
        // the ID anywhere.
        String title = messages.configured("admin-gui.edit-title", "<gold>Edit: <yellow>%code%").replace("%code%", code.id());
        StarCodesHolder holder = new StarCodesHolder(GuiScreen.EDIT, code.id(), 0);
        Inventory inventory = Bukkit.createInventory(holder, 54, messages.component(title));
        holder.inventory(inventory);
        fill(inventory);
        // Slot 4 reuses the list item as a summary and, like the main list entries, carries
        // OPEN_CODE.
        inventory.setItem(4, codeItem(code));
        inventory.setItem(20, button(code.enabled() ? Material.LIME_DYE : Material.GRAY_DYE, code.enabled() ? "<green>Enabled" : "<red>Disabled", List.of("<gray>Click to toggle this code."), GuiAction.EDIT_TOGGLE_ENABLED, code.id(), null));
        inventory.setItem(21, button(code.perPlayerOnce() ? Material.ENDER_EYE : Material.ENDER_PEARL, "<yellow>Per Player Once", List.of("<gray>Current: <white>" + code.perPlayerOnce(), "<gray>Click to toggle."), GuiAction.EDIT_TOGGLE_ONCE, code.id(), null));
        inventory.setItem(22, button(Material.NAME_TAG, "<aqua>Display Name", List.of("<gray>Current:", code.displayName(), "", "<gray>Click to edit in chat."), GuiAction.EDIT_SET_DISPLAY, code.id(), null));
        // A negative maximum means unlimited, which matches codeItem dropping the "/max" part.
        inventory.setItem(23, button(Material.CLOCK, "<gold>Max Global Uses", List.of("<gray>Current: <white>" + (code.maxGlobalUses() < 0 ? "Unlimited" : code.maxGlobalUses()), "<gray>Click to edit in chat."), GuiAction.EDIT_SET_MAX_USES, code.id(), null));
        inventory.setItem(24, button(Material.COMMAND_BLOCK, "<light_purple>Reward Commands", List.of("<gray>Commands: <white>" + code.commandsView().size(), "<gray>Click to view/remove commands."), GuiAction.EDIT_OPEN_COMMANDS, code.id(), null));
        inventory.setItem(30, button(Material.WRITABLE_BOOK, "<green>Add Reward Command", List.of("<gray>Click and type the command in chat.", "<dark_gray>Example: eco give %player% 1000"), GuiAction.EDIT_ADD_COMMAND, code.id(), null));
        inventory.setItem(32, button(Material.TNT, "<red>Delete Code", List.of("<gray>Deletes this code.", "<red>This action is immediate."), GuiAction.EDIT_DELETE_CODE, code.id(), null));
        inventory.setItem(49, button(Material.BARRIER, "<yellow>Back", List.of("<gray>Return to all codes."), GuiAction.EDIT_BACK, code.id(), null));
        player.openInventory(inventory);
    }

    public void openCommands(Player player, String id) {
        StarCode code = codes.get(id).orElse(null);
        if (code == null) {
            openMain(player, 0);
            return;
        }
        String title = messages.configured("admin-gui.command-title", "<yellow>Commands: %code%").replace("%code%", code.id());
        StarCodesHolder holder = new StarCodesHolder(GuiScreen.COMMANDS, code.id(), 0);
        Inventory inventory = Bukkit.createInventory(holder, 54, messages.component(title));
        holder.inventory(inventory);
        fill(inventory);
        List<String> commands = code.commandsView();
        // Only the first 28 commands get a slot. Each button stores its zero-based index as the
        // value for COMMAND_REMOVE; for example, Command #3 stores "2".
        for (int i = 0; i < Math.min(commands.size(), CODE_SLOTS.length); i++) {
            inventory.setItem(CODE_SLOTS[i], button(Material.PAPER, "<yellow>Command #" + (i + 1), List.of("<gray>Left click to remove.", "", "<white>" + commands.get(i)), GuiAction.COMMAND_REMOVE, code.id(), String.valueOf(i)));
        }
        inventory.setItem(49, button(Material.BARRIER, "<yellow>Back", List.of("<gray>Return to code editor."), GuiAction.COMMAND_BACK, code.id(), null));
        inventory.setItem(50, button(Material.WRITABLE_BOOK, "<green>Add Reward Command", List.of("<gray>Click and type the command in chat."), GuiAction.EDIT_ADD_COMMAND, code.id(), null));
        player.openInventory(inventory);
    }

    /**
     * Returns NONE for items with no meta, no tag, or a tag that names no constant, so filler and
     * foreign items are ignored instead of throwing.
     */
    public GuiAction action(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return GuiAction.NONE;
        String raw = item.getItemMeta().getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
        if (raw == null) return GuiAction.NONE;
        try {
            return GuiAction.valueOf(raw);
        } catch (IllegalArgumentException exception) {
            return GuiAction.NONE;
        }
    }

    /**
     * Null when the item has no meta or was built without a code ID, as with the main-page
     * navigation buttons.
     */
    public String code(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer().get(codeKey, PersistentDataType.STRING);
    }

    public String value(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer().get(valueKey, PersistentDataType.STRING);
    }

    /**
     * Uses a nether star when the code is enabled and gray dye when it is disabled. For example, 3
     * uses of a code with a maximum of 10 shows "Used: 3/10", while an unlimited code shows "Used:
     * 3".
     */
    private ItemStack codeItem(StarCode code) {
        List<String> lore = new ArrayList<>();
        lore.add("<gray>ID: <yellow>" + code.id());
        lore.add("<gray>Status: " + (code.enabled() ? "<green>Enabled" : "<red>Disabled"));
        lore.add("<gray>Used: <white>" + usage.totalUses(code.id()) + (code.maxGlobalUses() < 0 ? "" : "<gray>/<white>" + code.maxGlobalUses()));
        lore.add("<gray>Per-player once: <white>" + code.perPlayerOnce());
        lore.add("<gray>Commands: <white>" + code.commandsView().size());
        lore.add("");
        lore.add("<yellow>Click to edit.");
        return button(code.enabled() ? Material.NETHER_STAR : Material.GRAY_DYE, code.displayName(), lore, GuiAction.OPEN_CODE, code.id(), null);
    }

    /**
     * Every button hides all item flags so vanilla tooltip lines do not mix with the lore. Every
     * button gets an action tag, but code and value tags are written only when given.
     */
    private ItemStack button(Material material, String name, List<String> lore, GuiAction action, String code, String value) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(messages.component(name));
        meta.lore(lore.stream().map(messages::component).toList());
        meta.addItemFlags(ItemFlag.values());
        PersistentDataContainer container = meta.getPersistentDataContainer();
        container.set(actionKey, PersistentDataType.STRING, action.name());
        if (code != null) container.set(codeKey, PersistentDataType.STRING, code);
        if (value != null) container.set(valueKey, PersistentDataType.STRING, value);
        item.setItemMeta(meta);
        return item;
    }

    private void fill(Inventory inventory) {
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = filler.getItemMeta();
        // The name markup holds only a color tag, so no text shows. The filler has no action tag,
        // so action returns NONE for it.
        meta.displayName(messages.component("<dark_gray>"));
        filler.setItemMeta(meta);
        for (int i = 0; i < inventory.getSize(); i++) inventory.setItem(i, filler);
    }
}
