/*
 * Tracks how often each code has been redeemed and by which players, persisted in data.yml. reload
 * fills the totals and players maps from the "uses" section, recordUse and deleteCode change the
 * maps and the loaded YAML, and save rewrites "uses" from the maps. The "last-use" entries live
 * only in the YAML object, so they survive saves but are never read back into memory. Every public
 * method is synchronized on the repository.
 */
package dev.evrovia.starcodes.storage;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class UsageRepository {

    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration yaml;
    /**
     * Redemption count per code id, keyed exactly as callers pass the id.
     */
    private final Map<String, Integer> totals = new HashMap<>();
    /**
     * Players who redeemed each code; save writes these only for ids that also have a total.
     */
    private final Map<String, Set<UUID>> players = new HashMap<>();

    public UsageRepository(final JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "data.yml");
    }

    public synchronized void reload() {
        this.yaml = YamlConfiguration.loadConfiguration(this.file);
        this.totals.clear();
        this.players.clear();
        final ConfigurationSection uses = this.yaml.getConfigurationSection("uses");
        if (uses == null) {
            this.yaml.createSection("uses");
            save();
            return;
        }
        for (final String id : uses.getKeys(false)) {
            final String path = "uses." + id;
            this.totals.put(id, this.yaml.getInt(path + ".total", 0));
            final Set<UUID> playerSet = new HashSet<>();
            // Player UUIDs are stored as keys under "players"; their values are ignored on load.
            final ConfigurationSection playerSection = this.yaml.getConfigurationSection(path + ".players");
            if (playerSection != null) {
                for (final String raw : playerSection.getKeys(false)) {
                    try {
                        playerSet.add(UUID.fromString(raw));
                    } catch (final IllegalArgumentException ignored) {
                        // skip keys that are not valid UUIDs
                    }
                }
            }
            this.players.put(id, playerSet);
        }
    }

    public synchronized void save() {
        if (this.yaml == null) this.yaml = new YamlConfiguration();
        // Clearing "uses" first drops codes removed from the maps, while other sections such as
        // "last-use" are left as they are.
        this.yaml.set("uses", null);
        for (final Map.Entry<String, Integer> entry : this.totals.entrySet()) {
            final String id = entry.getKey();
            this.yaml.set("uses." + id + ".total", entry.getValue());
            for (final UUID uuid : this.players.getOrDefault(id, Set.of())) {
                // Example: totals {"spring"=2} with two players writes uses.spring.total: 2 plus
                // one uses.spring.players.<uuid>: true for each player.
                this.yaml.set("uses." + id + ".players." + uuid, true);
            }
        }
        try {
            this.yaml.save(this.file);
        } catch (final IOException exception) {
            this.plugin.getLogger().log(Level.SEVERE, "Could not save data.yml", exception);
        }
    }

    public synchronized int totalUses(final String codeId) {
        // Codes never redeemed count as zero.
        return this.totals.getOrDefault(codeId, 0);
    }

    public synchronized boolean hasUsed(final String codeId, final UUID uuid) {
        return this.players.getOrDefault(codeId, Set.of()).contains(uuid);
    }

    /**
     * Expects reload or save to have run first, because it writes last-use straight into the
     * loaded YAML. The total rises on every call even when the player is already in the set, so it
     * can exceed the number of distinct players.
     */
    public synchronized void recordUse(final String codeId, final UUID uuid) {
        this.totals.put(codeId, totalUses(codeId) + 1);
        this.players.computeIfAbsent(codeId, ignored -> new HashSet<>()).add(uuid);
        this.yaml.set("last-use." + codeId + ".at", Instant.now().toString());
        this.yaml.set("last-use." + codeId + ".player", uuid.toString());
        // With this setting off, the change stays in memory until some later save writes it.
        if (this.plugin.getConfig().getBoolean("settings.save-after-each-redeem", true)) {
            save();
        }
    }

    public synchronized void deleteCode(final String codeId) {
        this.totals.remove(codeId);
        this.players.remove(codeId);
        // Both paths are also cleared in the YAML because save only rewrites "uses" and would
        // otherwise keep the last-use entry.
        if (this.yaml != null) {
            this.yaml.set("uses." + codeId, null);
            this.yaml.set("last-use." + codeId, null);
        }
        save();
    }
}
