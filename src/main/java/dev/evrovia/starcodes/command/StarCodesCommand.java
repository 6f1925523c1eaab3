/*
 * Dispatches the admin command by its first argument. No argument or gui opens page 0 of the admin
 * GUI for a player, and reload reloads everything through the plugin. create, delete and info act
 * on a code ID normalized by CodeNormalizer, using CodeRepository and UsageRepository. Any other
 * input, including create, delete or info with no second argument, falls through to the usage
 * message. Tab completion offers the subcommands, then existing code IDs for delete and info.
 */
package dev.evrovia.starcodes.command;

import dev.evrovia.starcodes.StarCodesPlugin;
import dev.evrovia.starcodes.gui.GuiManager;
import dev.evrovia.starcodes.model.StarCode;
import dev.evrovia.starcodes.service.MessageService;
import dev.evrovia.starcodes.storage.CodeRepository;
import dev.evrovia.starcodes.storage.UsageRepository;
import dev.evrovia.starcodes.util.CodeNormalizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StarCodesCommand implements CommandExecutor, TabCompleter {
    private final StarCodesPlugin plugin;
    private final CodeRepository codes;
    private final UsageRepository usage;
    private final GuiManager gui;
    private final MessageService messages;
    private final CodeNormalizer normalizer;

    public StarCodesCommand(
            StarCodesPlugin plugin,
            CodeRepository codes,
            UsageRepository usage,
            GuiManager gui,
            MessageService messages,
            CodeNormalizer normalizer
    ) {
        this.plugin = plugin;
        this.codes = codes;
        this.usage = usage;
        this.gui = gui;
        this.messages = messages;
        this.normalizer = normalizer;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Checked first, so an empty argument array never reaches the args[0] tests below.
        if (args.length == 0 || args[0].equalsIgnoreCase("gui")) {
            if (!(sender instanceof Player player)) {
                messages.send(sender, "player-only");
                return true;
            }
            gui.openMain(player, 0);
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            plugin.reloadEverything();
            messages.send(sender, "reloaded");
            return true;
        }

        // The raw input is validated before normalization, so the format rules apply to what the
        // admin typed.
        if (args[0].equalsIgnoreCase("create") && args.length >= 2) {
            if (!normalizer.isValidRaw(args[1])) {
                messages.send(sender, "invalid-code-format");
                return true;
            }
            String id = normalizer.normalize(args[1]);
            // Creating an ID that already exists changes nothing but still reports code-created.
            if (!codes.exists(id)) codes.create(id);
            messages.send(sender, "code-created", Map.of("code", id));
            return true;
        }

        if (args[0].equalsIgnoreCase("delete") && args.length >= 2) {
            // delete and info normalize without the format check, so input that does not match
            // simply reports code-not-found.
            String id = normalizer.normalize(args[1]);
            if (codes.delete(id)) {
                // Usage records are removed only when a code was actually deleted and the setting
                // allows it. The setting defaults to true when the key is missing.
                if (plugin.getConfig().getBoolean("settings.delete-usage-data-when-code-is-deleted", true)) usage.deleteCode(id);
                messages.send(sender, "code-deleted", Map.of("code", id));
            } else {
                messages.send(sender, "code-not-found");
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("info") && args.length >= 2) {
            String id = normalizer.normalize(args[1]);
            StarCode code = codes.get(id).orElse(null);
            if (code == null) {
                messages.send(sender, "code-not-found");
                return true;
            }
            // Enabled state, total uses from UsageRepository and the reward command count are
            // joined into one markup string. This line is built here rather than taken from the
            // messages file.
            sender.sendMessage(messages.component("<gold>StarCodes <dark_gray>\u00bb</dark_gray> <yellow>" + id + " <gray>| enabled=<white>" + code.enabled() + " <gray>| uses=<white>" + usage.totalUses(id) + " <gray>| commands=<white>" + code.commandsView().size()));
            return true;
        }

        messages.send(sender, "usage-admin");
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // Matching is a case-insensitive prefix test; for example, "De" completes to delete.
        if (args.length == 1) return filter(List.of("gui", "reload", "create", "delete", "info"), args[0]);
        if (args.length == 2 && (args[0].equalsIgnoreCase("delete") || args[0].equalsIgnoreCase("info"))) {
            // Existing IDs are copied into a list because filter takes a List.
            return filter(new ArrayList<>(codes.ids()), args[1]);
        }
        return List.of();
    }

    private List<String> filter(List<String> values, String input) {
        // Both sides are lowercased so that the prefix match ignores case.
        String lower = input.toLowerCase();
        return values.stream().filter(value -> value.toLowerCase().startsWith(lower)).toList();
    }
}
