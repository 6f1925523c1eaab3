/* Stand-in for the Paper server API, not part of the plug-in: see README. */
package org.bukkit;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in server: loads the plug-in named by plugin.yml on the classpath into
 * plugins/<name>/ under its folder, then takes one console line an action (see README) until
 * "stop" or the end of input, and prints what players and the console would see.
 */
public final class Server {
    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(Component message) {
            print("[to CONSOLE] " + plain(message));
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    /**
     * The argument is the server folder, by default "server" in the working directory.
     */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "server"), System.out);
        server.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    public void run(BufferedReader input) throws Exception {
        Bukkit.server = this;
        JavaPlugin plugin = load();
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            try {
                handle(line);
            } catch (RuntimeException exception) {
                print("[SEVERE] " + line + ": " + exception);
            }
        }
        print("[INFO] Disabling " + plugin.getName());
        plugin.onDisable();
    }

    @SuppressWarnings("unchecked")
    private JavaPlugin load() throws ReflectiveOperationException, IOException {
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet().forEach(command -> commands.put(command, new PluginCommand()));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), logger(name));
        print("[INFO] Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
        return plugin;
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage() + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    private void handle(String line) {
        if (line.isBlank()) return;
        if (!line.startsWith("@")) {
            dispatchCommand(console, line);
            return;
        }
        String[] parts = line.substring(1).split(" ", 2);
        String action = parts.length > 1 ? parts[1] : "";
        // A player joins on his first line.
        Player player = players.computeIfAbsent(parts[0], name -> new Player(this, name));
        if (action.startsWith("/")) {
            dispatchCommand(player, action.substring(1));
        } else if (action.equals(":quit")) {
            players.remove(parts[0]);
            pluginManager.callEvent(new PlayerQuitEvent(player));
        } else if (action.startsWith(":tab ")) {
            String[] words = action.substring(5).replaceFirst("^/", "").split(" ", -1);
            PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
            List<String> completions = command == null ? List.of() : command.tabComplete(player, words[0], Arrays.copyOfRange(words, 1, words.length));
            print("[tab] " + String.join(", ", completions));
        } else if (action.startsWith(":click ") || action.startsWith(":drag ")) {
            inventoryAction(player, action.split(" "));
        } else {
            // The chat event is called on this console thread before the line is printed, whereas
            // Paper fires AsyncChatEvent off the main thread.
            AsyncChatEvent event = new AsyncChatEvent(player, Component.text(action));
            pluginManager.callEvent(event);
            if (!event.isCancelled()) print("<" + player.getName() + "> " + action);
        }
    }

    /**
     * Slots below the menu's size are the menu's; those above are the player's own inventory,
     * which holds nothing here.
     */
    private void inventoryAction(Player player, String[] words) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            print(player.getName() + " has no menu open");
            return;
        }
        int slot = Integer.parseInt(words[1]);
        Inventory top = view.getTopInventory();
        InventoryInteractEvent event = words[0].equals(":click")
                ? new InventoryClickEvent(view, player, slot < top.getSize() ? top.getItem(slot) : null)
                : new InventoryDragEvent(view, player);
        pluginManager.callEvent(event);
        print(words[0].substring(1) + " " + slot + " cancelled: " + event.isCancelled());
    }

    /**
     * Runs a plug-in's command, or prints a command no plug-in owns as the server runs it.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        // A command no plug-in owns is printed and counted as success here, whereas Bukkit tells
        // the sender the command is unknown and returns false.
        if (command == null) {
            print("[server runs] " + commandLine);
            return true;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public void print(String line) {
        out.println(line);
    }

    public static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }
}
