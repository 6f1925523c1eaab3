/*
 * Collects typed answers for menu actions through chat. start stores an InputSession per player
 * UUID, closes the menu and sends a prompt. The player's next chat message is taken by handle on
 * the async chat thread, cancelled, and passed as trimmed plain text to complete on the player's
 * scheduler. complete treats "cancel" as an abort; otherwise it dispatches on the session type to
 * create a code, rename it, set its limit or add a command, each ending by reopening a menu.
 */
package dev.evrovia.starcodes.service;

import dev.evrovia.starcodes.gui.GuiManager;
import dev.evrovia.starcodes.model.StarCode;
import dev.evrovia.starcodes.storage.CodeRepository;
import dev.evrovia.starcodes.storage.UsageRepository;
import dev.evrovia.starcodes.util.CodeNormalizer;
import dev.evrovia.starcodes.util.FoliaTasks;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class InputManager {
    private final JavaPlugin plugin;
    private final CodeRepository codes;
    private final UsageRepository usage;
    private final GuiManager gui;
    private final MessageService messages;
    private final CodeNormalizer normalizer;
    private final FoliaTasks tasks;
    /**
     * This is a concurrent map because start is called from inventory clicks while handle runs
     * from async chat. It holds one pending prompt per player.
     */
    private final Map<UUID, InputSession> sessions = new ConcurrentHashMap<>();
    private final PlainTextComponentSerializer plainText = PlainTextComponentSerializer.plainText();

    public InputManager(JavaPlugin plugin, CodeRepository codes, UsageRepository usage, GuiManager gui, MessageService messages, CodeNormalizer normalizer, FoliaTasks tasks) {

        this.plugin = plugin;
        this.codes = codes;
        this.usage = usage;
        this.gui = gui;
        this.messages = messages;
        this.normalizer = normalizer;
        this.tasks = tasks;
    }

    public void start(Player player, InputType type, String code) {

        // This replaces any earlier pending prompt, so only the latest request is answered.
        sessions.put(player.getUniqueId(), new InputSession(type, code));
        player.closeInventory();
        switch (type) {
            case CREATE_CODE ->
                messages.send(player, "input-type-code");

            case DISPLAY_NAME ->
                messages.send(player, "input-type-display-name");

            case MAX_USES ->
                messages.send(player, "input-type-max-uses");

            case ADD_COMMAND ->
                messages.send(player, "input-type-command");
        }
    }

    public boolean handle(AsyncChatEvent event) {

        Player player = event.getPlayer();
        // remove is used rather than get: the session is consumed atomically, so one message
        // answers it once and later messages chat normally.
        InputSession session = sessions.remove(player.getUniqueId());

        if (session == null) {
            return false;
        }

        event.setCancelled(true);
        String input = plainText.serialize(event.message()).trim();
        // Repository and menu work is moved off the async chat thread onto the player's own
        // scheduler through FoliaTasks.
        tasks.player(player, () -> complete(player, session, input));
        return true;
    }

    public void cancel(Player player) {

        sessions.remove(player.getUniqueId());
    }

    private void complete(Player player, InputSession session, String input) {

        // The match ignores case and runs on trimmed text, so " Cancel " aborts too. The session
        // is already gone, so nothing is saved.
        if (input.equalsIgnoreCase("cancel")) {
            messages.send(player, "input-cancelled");
            reopen(player, session);
            return;
        }
        switch (session.type()) {
            case CREATE_CODE ->
                createCode(player, input);

            case DISPLAY_NAME ->
                setDisplayName(player, session.code(), input);

            case MAX_USES ->
                setMaxUses(player, session.code(), input);

            case ADD_COMMAND ->
                addCommand(player, session.code(), input);
        }
    }

    private void createCode(Player player, String input) {

        if (!normalizer.isValidRaw(input)) {
            messages.send(player, "invalid-code-format");
            gui.openMain(player, 0);
            return;
        }

        String code = normalizer.normalize(input);

        // An existing code is not overwritten; the player still gets the created message and lands
        // on that code's edit menu.
        if (!codes.exists(code)) {
            codes.create(code);
        }

        messages.send(player, "code-created", Map.of("code", code));
        gui.openEdit(player, code);
    }

    private void setDisplayName(Player player, String codeId, String value) {

        StarCode code = codes.get(codeId).orElse(null);
        if (code == null) {
            messages.send(player, "code-not-found");
            gui.openMain(player, 0);
            return;
        }

        code.displayName(value);
        codes.update(code);
        messages.send(player, "code-saved", Map.of("code", code.id()));
        gui.openEdit(player, code.id());
    }

    private void setMaxUses(Player player, String codeId, String value) {

        StarCode code = codes.get(codeId).orElse(null);
        if (code == null) {
            messages.send(player, "code-not-found");
            gui.openMain(player, 0);
            return;
        }

        try {
            // A non-number such as "ten" sends the invalid-format message and leaves the limit
            // unchanged. Negatives are accepted and stored as -1 by the setter. The edit menu
            // reopens in both cases.
            code.maxGlobalUses(Integer.parseInt(value));
            codes.update(code);
            messages.send(player, "code-saved", Map.of("code", code.id()));
        } catch (NumberFormatException exception) {
            messages.send(player, "invalid-code-format");
        }
        gui.openEdit(player, code.id());
    }

    private void addCommand(Player player, String codeId, String value) {

        StarCode code = codes.get(codeId).orElse(null);
        if (code == null) {
            messages.send(player, "code-not-found");
            gui.openMain(player, 0);
            return;
        }

        String command = value.trim();
        // With the default setting, "/give %player% diamond" is stored as "give %player% diamond".
        // A lone "/" becomes blank and is not added.
        if (plugin.getConfig().getBoolean("settings.strip-leading-slash-from-reward-commands", true) && command.startsWith("/")) {
            command = command.substring(1);
        }

        if (!command.isBlank()) {
            code.commands().add(command);
            codes.update(code);
            messages.send(player, "code-saved", Map.of("code", code.id()));
        }
        gui.openCommands(player, code.id());
    }

    /**
     * A session without a code id comes from code creation, so it returns to the main list.
     * Command prompts return to the commands menu, and all others return to the edit menu.
     */
    private void reopen(Player player, InputSession session) {

        if (session.code() == null) {
            gui.openMain(player, 0);
            return;
        }

        if (session.type() == InputType.ADD_COMMAND) {
            gui.openCommands(player, session.code());
        } else {
            gui.openEdit(player, session.code());
        }
    }
}
