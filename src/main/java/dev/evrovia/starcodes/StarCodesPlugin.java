/*
 * Sets up the whole plugin at enable time. It writes the default config and data files, loads
 * configuration, and builds the message, normalizer, scheduling and two storage services. It then
 * wires these into the redeem, GUI and chat-input services, the two commands and two event
 * listeners. Order matters because each later object receives the earlier instances through its
 * constructor, and both repositories are reloaded before anything that reads them is created.
 * reloadEverything refreshes the shared services in place, and onDisable writes both repositories
 * back to disk.
 */
package dev.evrovia.starcodes;

import dev.evrovia.starcodes.command.CodeCommand;
import dev.evrovia.starcodes.command.StarCodesCommand;
import dev.evrovia.starcodes.gui.GuiManager;
import dev.evrovia.starcodes.listener.GuiListener;
import dev.evrovia.starcodes.listener.InputListener;
import dev.evrovia.starcodes.service.InputManager;
import dev.evrovia.starcodes.service.MessageService;
import dev.evrovia.starcodes.service.RedeemService;
import dev.evrovia.starcodes.storage.CodeRepository;
import dev.evrovia.starcodes.storage.UsageRepository;
import dev.evrovia.starcodes.util.CodeNormalizer;
import dev.evrovia.starcodes.util.FoliaTasks;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class StarCodesPlugin extends JavaPlugin {
    /**
     * Assigned only in onEnable, so these stay null if enabling stops early.
     */
    private MessageService messages;
    private CodeNormalizer normalizer;
    private CodeRepository codeRepository;
    private UsageRepository usageRepository;
    private RedeemService redeemService;
    private GuiManager guiManager;
    private InputManager inputManager;
    private FoliaTasks foliaTasks;

    @Override
    public void onEnable() {
        // The files must exist before reloadConfig and the repository reloads read them.
        createFiles();
        reloadConfig();

        this.messages = new MessageService(this);
        this.normalizer = new CodeNormalizer(this);
        this.foliaTasks = new FoliaTasks(this);
        this.codeRepository = new CodeRepository(this, normalizer);
        this.usageRepository = new UsageRepository(this);

        // Repositories are filled before the services that read them are constructed.
        codeRepository.reload();
        usageRepository.reload();

        this.redeemService = new RedeemService(this, codeRepository, usageRepository, messages, normalizer, foliaTasks);
        this.guiManager = new GuiManager(this, codeRepository, usageRepository, messages);
        this.inputManager = new InputManager(this, codeRepository, usageRepository, guiManager, messages, normalizer, foliaTasks);

        registerCommands();

        getServer().getPluginManager().registerEvents(new GuiListener(this, guiManager, inputManager, codeRepository, usageRepository, messages), this);
        getServer().getPluginManager().registerEvents(new InputListener(inputManager), this);

        getLogger().info("StarCodes enabled. Author: Alex Sample. Folia mode: " + foliaTasks.isFolia());
    }

    @Override
    public void onDisable() {
        // The null checks cover a shutdown after onEnable threw before these fields were assigned.
        if (codeRepository != null) codeRepository.save();
        if (usageRepository != null) usageRepository.save();
    }

    /**
     * Config is reloaded first so that messages, normalizer and repositories read the new values.
     * The same instances stay in place, so services, commands and listeners that hold them see the
     * refreshed data without being rebuilt.
     */
    public void reloadEverything() {
        reloadConfig();
        messages.reload();
        normalizer.reload();
        codeRepository.reload();
        usageRepository.reload();
    }

    /**
     * Ensures config.yml, codes.yml and an empty data.yml exist in the data folder. Failures to
     * create data.yml are logged rather than thrown, so enabling continues.
     */
    private void createFiles() {
        saveDefaultConfig();
        saveResourceIfMissing("codes.yml");
        File data = new File(getDataFolder(), "data.yml");
        if (!data.exists()) {
            try {
                // createNewFile needs the parent directory to exist.
                if (!getDataFolder().exists() && !getDataFolder().mkdirs()) {
                    getLogger().warning("Could not create plugin data folder.");
                }
                if (!data.createNewFile()) {
                    getLogger().warning("Could not create data.yml.");
                }
            } catch (IOException exception) {
                getLogger().log(Level.SEVERE, "Could not create data.yml", exception);
            }
        }
    }

    /**
     * Copies the bundled resource only when the file is absent, so a file the admin has edited is
     * left alone.
     */
    private void saveResourceIfMissing(String name) {
        if (!new File(getDataFolder(), name).exists()) saveResource(name, false);
    }

    private void registerCommands() {
        // requireNonNull turns a command missing from plugin.yml into an immediate failure with a
        // named message.
        PluginCommand codeCommand = Objects.requireNonNull(getCommand("code"), "code command missing from plugin.yml");
        codeCommand.setExecutor(new CodeCommand(redeemService, messages));
        codeCommand.setTabCompleter(new CodeCommand(redeemService, messages));

        PluginCommand starCodesCommand = Objects.requireNonNull(getCommand("starcodes"), "starcodes command missing from plugin.yml");
        // One instance serves as both executor and tab completer for the admin command.
        StarCodesCommand adminCommand = new StarCodesCommand(this, codeRepository, usageRepository, guiManager, messages, normalizer);
        starCodesCommand.setExecutor(adminCommand);
        starCodesCommand.setTabCompleter(adminCommand);
    }

    /**
     * Accessors for classes that hold the plugin; they return null before onEnable has assigned
     * the fields.
     */
    public MessageService messages() { return messages; }
    public CodeRepository codes() { return codeRepository; }
    public UsageRepository usage() { return usageRepository; }
    public RedeemService redeemService() { return redeemService; }
    public GuiManager gui() { return guiManager; }
    public FoliaTasks tasks() { return foliaTasks; }
}
