/*
 * Makes every StarCodes menu read-only and turns clicks on its items into actions. Drags and
 * clicks are cancelled whenever the top inventory's holder is a StarCodesHolder. GuiManager then
 * reads the clicked item's action, code id and extra value. The switch uses them to open another
 * menu, start a chat prompt in InputManager, or edit a code through CodeRepository. Each edit
 * branch reopens a menu afterwards, so the player sees the saved state.
 */
package dev.evrovia.starcodes.listener;

import dev.evrovia.starcodes.StarCodesPlugin;
import dev.evrovia.starcodes.gui.GuiAction;
import dev.evrovia.starcodes.gui.GuiManager;
import dev.evrovia.starcodes.gui.StarCodesHolder;
import dev.evrovia.starcodes.model.StarCode;
import dev.evrovia.starcodes.service.InputManager;
import dev.evrovia.starcodes.service.InputType;
import dev.evrovia.starcodes.service.MessageService;
import dev.evrovia.starcodes.storage.CodeRepository;
import dev.evrovia.starcodes.storage.UsageRepository;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class GuiListener implements Listener {
    private final StarCodesPlugin plugin;
    private final GuiManager gui;
    private final InputManager input;
    private final CodeRepository codes;
    private final UsageRepository usage;
    private final MessageService messages;

    public GuiListener(StarCodesPlugin plugin, GuiManager gui, InputManager input, CodeRepository codes, UsageRepository usage, MessageService messages) {

        this.plugin = plugin;
        this.gui = gui;
        this.input = input;
        this.codes = codes;
        this.usage = usage;
        this.messages = messages;
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {

        // Drags into a menu are blocked outright, so no item can be placed in or spread across its
        // slots.
        if (event.getInventory().getHolder() instanceof StarCodesHolder) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {

        // The top inventory is checked rather than the clicked one. Clicks in the player's own
        // inventory while a menu is open are therefore cancelled too, which stops shift-clicks
        // from pushing items into the menu.
        Inventory inventory = event.getView().getTopInventory();

        if (!(inventory.getHolder() instanceof StarCodesHolder holder)) {
            return;
        }

        // This is cancelled before the player check, so the menu stays locked even for clickers
        // that are not players.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // The action, code id and value all come from the clicked item. Any GuiAction not matched
        // below reaches the empty default branch, and the click does nothing beyond being
        // cancelled.
        ItemStack item = event.getCurrentItem();
        GuiAction action = gui.action(item);
        String codeId = gui.code(item);
        String value = gui.value(item);

        switch (action) {
            // The page is clamped at zero: from page 0, "previous" reopens page 0 rather than -1.
            case MAIN_PREV ->
                gui.openMain(player, Math.max(0, holder.page() - 1));
            case MAIN_NEXT ->
                gui.openMain(player, holder.page() + 1);
            case CREATE_CODE ->
                input.start(player, InputType.CREATE_CODE, null);

            // After a full reload the same page is reopened, so the list is rebuilt from the
            // reloaded data.
            case RELOAD -> {
                plugin.reloadEverything();
                messages.send(player, "reloaded");
                gui.openMain(player, holder.page());
            }

            case OPEN_CODE ->
                gui.openEdit(player, codeId);
            case EDIT_BACK ->
                gui.openMain(player, 0);

            case EDIT_TOGGLE_ENABLED ->
                toggleEnabled(player, codeId);

            case EDIT_TOGGLE_ONCE ->
                toggleOnce(player, codeId);

            case EDIT_SET_DISPLAY ->
                input.start(player, InputType.DISPLAY_NAME, codeId);

            case EDIT_SET_MAX_USES ->
                input.start(player, InputType.MAX_USES, codeId);

            case EDIT_ADD_COMMAND ->
                input.start(player, InputType.ADD_COMMAND, codeId);

            case EDIT_OPEN_COMMANDS ->
                gui.openCommands(player, codeId);

            case EDIT_DELETE_CODE ->
                deleteCode(player, codeId);

            case COMMAND_BACK ->
                gui.openEdit(player, codeId);

            case COMMAND_REMOVE ->
                removeCommand(player, codeId, value);
            default -> {
            }
        }
    }

    /**
     * Flips the enabled flag on the loaded code and stores it with update. If the code is gone,
     * the player is sent back to the first main page.
     */
    private void toggleEnabled(Player player, String codeId) {

        StarCode code = codes.get(codeId).orElse(null);

        if (code == null) {
            messages.send(player, "code-not-found");
            gui.openMain(player, 0);
            return;
        }

        code.enabled(!code.enabled());
        codes.update(code);

        messages.send(
                player,
                "code-saved",
                Map.of("code", code.id())
        );

        gui.openEdit(player, code.id());
    }

    private void toggleOnce(Player player, String codeId) {

        StarCode code = codes.get(codeId).orElse(null);

        if (code == null) {
            messages.send(player, "code-not-found");
            gui.openMain(player, 0);
            return;
        }

        code.perPlayerOnce(!code.perPlayerOnce());
        codes.update(code);

        messages.send(
                player,
                "code-saved",
                Map.of("code", code.id())
        );

        gui.openEdit(player, code.id());
    }

    /**
     * Usage records are removed only when the repository reports the code was actually deleted and
     * the config flag, true by default, allows it. The player lands on main page 0 either way, but
     * the deleted message is sent only on success.
     */
    private void deleteCode(Player player, String codeId) {

        if (codeId == null) {
            gui.openMain(player, 0);
            return;
        }

        boolean deleted = codes.delete(codeId);

        if (deleted) {

            if (plugin.getConfig().getBoolean(
                    "settings.delete-usage-data-when-code-is-deleted",
                    true
            )) {
                usage.deleteCode(codeId);
            }

            messages.send(
                    player,
                    "code-deleted",
                    Map.of("code", codeId)
            );
        }

        gui.openMain(player, 0);
    }

    /**
     * The item's value carries the command's list index as text. Out-of-range or non-numeric
     * values are ignored silently: with three commands, "3" or "x" changes nothing and the
     * commands menu simply reopens.
     */
    private void removeCommand(
            Player player,
            String codeId,
            String indexRaw
    ) {

        StarCode code = codes.get(codeId).orElse(null);

        if (code == null) {
            messages.send(player, "code-not-found");
            gui.openMain(player, 0);
            return;
        }

        try {

            int index = Integer.parseInt(indexRaw);

            if (index >= 0 && index < code.commands().size()) {
                // This removes from the code's own mutable list, so the update call below is what
                // stores the change.
                code.commands().remove(index);
                codes.update(code);

                messages.send(
                        player,
                        "code-saved",
                        Map.of("code", code.id())
                );
            }

        } catch (NumberFormatException ignored) {
        }

        gui.openCommands(player, code.id());
    }
}
