/*
 * Handles the player redeem command: it rejects non-player senders and any argument count other
 * than one, passes the single argument to RedeemService.redeem, hands the result to
 * RedeemService.reply, and offers no tab completions.
 */
package dev.evrovia.starcodes.command;

import dev.evrovia.starcodes.model.RedeemResult;
import dev.evrovia.starcodes.service.MessageService;
import dev.evrovia.starcodes.service.RedeemService;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CodeCommand implements CommandExecutor, TabCompleter {
    private final RedeemService redeemService;
    private final MessageService messages;

    public CodeCommand(RedeemService redeemService, MessageService messages) {
        this.redeemService = redeemService;
        this.messages = messages;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Redeeming needs a Player, so the console and command blocks get the player-only message.
        if (!(sender instanceof Player player)) {
            messages.send(sender, "player-only");
            return true;
        }
        if (args.length != 1) {
            messages.send(player, "usage-code");
            return true;
        }
        // The raw argument goes to both calls unchanged; reply receives it along with the result.
        RedeemResult result = redeemService.redeem(player, args[0]);
        redeemService.reply(player, result, args[0]);
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // An empty list, unlike null, stops Bukkit from falling back to suggesting online player
        // names.
        return List.of();
    }
}
