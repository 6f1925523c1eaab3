/*
 * Builds chat messages from MiniMessage templates in the plugin config. The prefix is cached and
 * refreshed only by reload, which the constructor calls. Each template under "messages." is read
 * from the config on every send.
 */
package dev.evrovia.starcodes.service;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public final class MessageService {
    private final JavaPlugin plugin;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private String prefix;

    public MessageService(JavaPlugin plugin) {

        this.plugin = plugin;
        reload();
    }

    public void reload() {

        prefix = plugin.getConfig().getString("messages.prefix", "<gold>StarCodes <dark_gray>» </dark_gray>");
    }

    public void send(CommandSender sender, String key) {

        send(sender, key, Map.of());
    }

    public void send(CommandSender sender, String key, Map<String, String> placeholders) {

        sender.sendMessage(component(prefix + raw(key, placeholders)));
    }

    public Component component(String miniMessage) {

        return this.miniMessage.deserialize(miniMessage == null ? "" : miniMessage);
    }

    public String raw(String key, Map<String, String> placeholders) {

        // A missing key yields a red "Missing message" text instead of failing. Placeholders are
        // replaced literally before MiniMessage parsing: with code=ABC, %code% becomes ABC.
        String message = plugin.getConfig().getString("messages." + key, "<red>Missing message: " + key);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            message = message.replace("%" + entry.getKey() + "%", entry.getValue());
        }

        return message;
    }

    public String configured(String path, String defaultValue) {

        return plugin.getConfig().getString(path, defaultValue);
    }
}
