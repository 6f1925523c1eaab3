/*
 * Decides whether a player may redeem a code and, if so, records the use and runs its reward
 * commands. redeem checks format, existence, the enabled flag, per-player use and the global limit
 * in that order, returning the first failing RedeemResult. reply turns a result into a chat
 * message. Rewards are queued on the player's scheduler after the use is recorded, so redeem
 * returns SUCCESS before any command has run.
 */
package dev.evrovia.starcodes.service;

import dev.evrovia.starcodes.model.RedeemResult;
import dev.evrovia.starcodes.model.StarCode;
import dev.evrovia.starcodes.storage.CodeRepository;
import dev.evrovia.starcodes.storage.UsageRepository;
import dev.evrovia.starcodes.util.CodeNormalizer;
import dev.evrovia.starcodes.util.FoliaTasks;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class RedeemService {
    private final JavaPlugin plugin;
    private final CodeRepository codes;
    private final UsageRepository usage;
    private final MessageService messages;
    private final CodeNormalizer normalizer;
    private final FoliaTasks tasks;

    public RedeemService(JavaPlugin plugin, CodeRepository codes, UsageRepository usage, MessageService messages, CodeNormalizer normalizer, FoliaTasks tasks) {

        this.plugin = plugin;
        this.codes = codes;
        this.usage = usage;
        this.messages = messages;
        this.normalizer = normalizer;
        this.tasks = tasks;
    }

    public RedeemResult redeem(Player player, String rawCode) {

        if (!normalizer.isValidRaw(rawCode)) {
            return RedeemResult.INVALID_FORMAT;
        }

        Optional<StarCode> found = codes.get(rawCode);
        if (found.isEmpty()) {
            return RedeemResult.NOT_FOUND;
        }

        StarCode code = found.get();
        // The checks and recordUse share one lock on this service, so two concurrent redeems can't
        // both pass the limit check for the last remaining use.
        synchronized (this) {
            if (!code.enabled()) {
                return RedeemResult.DISABLED;
            }
            if (code.perPlayerOnce() && usage.hasUsed(code.id(), player.getUniqueId())) {
                return RedeemResult.ALREADY_USED;
            }
            // A negative limit means unlimited. With a limit of 5 and 5 recorded uses, the sixth
            // attempt gets MAX_USES_REACHED.
            if (code.maxGlobalUses() >= 0 && usage.totalUses(code.id()) >= code.maxGlobalUses()) {
                return RedeemResult.MAX_USES_REACHED;
            }
            usage.recordUse(code.id(), player.getUniqueId());
        }
        // Rewards run outside the lock. The use is already stored, so a failing command does not
        // undo it.
        executeRewards(player, code);
        if (plugin.getConfig().getBoolean("settings.audit-console-log", true)) {
            plugin.getLogger().info(player.getName() + " redeemed code " + code.id());
        }

        return RedeemResult.SUCCESS;
    }

    /**
     * The success message uses the code text passed in by the caller, not the stored id.
     */
    public void reply(Player player, RedeemResult result, String code) {

        switch (result) {
            case SUCCESS ->
                messages.send(player, "code-redeemed", Map.of("code", code));

            case NOT_FOUND ->
                messages.send(player, "code-not-found");

            case DISABLED ->
                messages.send(player, "code-disabled");

            case ALREADY_USED ->
                messages.send(player, "code-already-used");

            case MAX_USES_REACHED ->
                messages.send(player, "code-max-uses-reached");

            case INVALID_FORMAT ->
                messages.send(player, "invalid-code-format");
        }
    }

    private void executeRewards(Player player, StarCode code) {

        tasks.player(player, () -> {
            for (String command : code.commandsView()) {
                String resolved = command == null ? "" : command.trim();
                if (resolved.isBlank()) {
                    continue;
                }

                if (plugin.getConfig().getBoolean("settings.strip-leading-slash-from-reward-commands", true) && resolved.startsWith("/")) {
                    resolved = resolved.substring(1);
                }

                // For example, with the default command and a player named Alex redeeming summer,
                // "say %player% redeemed %code%!" dispatches "say Alex redeemed summer!" from the
                // console, and %code_upper% would give SUMMER.
                String finalCommand = resolved
                        .replace("%player%", player.getName())
                        .replace("%uuid%", player.getUniqueId().toString())
                        .replace("%code%", code.id())
                        .replace("%code_upper%", code.id().toUpperCase(Locale.ROOT));

                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCommand);
            }
        });
    }
}
