/*
 * Keeps the plugin's redeemable codes in memory, keyed by normalized id, and mirrors them to
 * codes.yml in the plugin data folder. reload reads the file into the map, while create, delete
 * and update change the map and then call save, which rewrites the whole "codes" section from it.
 * Every public method is synchronized on the repository, so callers on different threads see one
 * consistent map. The map stays empty until reload runs, so lookups made before that find nothing.
 */
package dev.evrovia.starcodes.storage;

import dev.evrovia.starcodes.model.StarCode;
import dev.evrovia.starcodes.util.CodeNormalizer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class CodeRepository {

    private final JavaPlugin plugin;
    private final CodeNormalizer normalizer;
    private final File file;
    private FileConfiguration yaml;
    /**
     * Insertion-ordered map from normalized id to code; it is the source of truth that save writes
     * out.
     */
    private final Map<String, StarCode> codes = new LinkedHashMap<>();

    public CodeRepository(final JavaPlugin plugin, final CodeNormalizer normalizer) {
        this.plugin = plugin;
        this.normalizer = normalizer;
        this.file = new File(plugin.getDataFolder(), "codes.yml");
    }

    public synchronized void reload() {
        this.yaml = YamlConfiguration.loadConfiguration(this.file);
        // Clearing before parsing drops codes that have been removed from the file since the last
        // load.
        this.codes.clear();
        final ConfigurationSection section = this.yaml.getConfigurationSection("codes");
        // A missing section means a fresh or empty file, so an empty section is created and
        // written to give the file its expected shape.
        if (section == null) {
            this.yaml.createSection("codes");
            save();
            return;
        }
        for (final String id : section.getKeys(false)) {
            // Ids are normalized on load so lookups with any casing or surrounding spaces still
            // match; two file keys that normalize to the same id collapse into one entry, and the
            // later value replaces the earlier one.
            final String normalized = this.normalizer.normalize(id);
            final ConfigurationSection code = section.getConfigurationSection(id);
            // A key that holds a plain value instead of a section is skipped.
            if (code == null) continue;
            // Missing fields fall back to defaults: enabled, once per player, -1 for
            // max-global-uses, and a yellow display name built from the id, so key "Spring" with
            // lowercasing on gets "<yellow>spring".
            final StarCode starCode = new StarCode(
                    normalized,
                    code.getBoolean("enabled", true),
                    code.getString("display-name", "<yellow>" + normalized),
                    code.getBoolean("per-player-once", true),
                    code.getInt("max-global-uses", -1),
                    code.getStringList("commands")
            );
            this.codes.put(normalized, starCode);
        }
    }

    public synchronized void save() {
        if (this.yaml == null) this.yaml = new YamlConfiguration();
        // Removing the section first means codes deleted from the map also disappear from the
        // file.
        this.yaml.set("codes", null);
        for (final StarCode code : this.codes.values()) {
            final String base = "codes." + code.id();
            this.yaml.set(base + ".enabled", code.enabled());
            this.yaml.set(base + ".display-name", code.displayName());
            this.yaml.set(base + ".per-player-once", code.perPlayerOnce());
            this.yaml.set(base + ".max-global-uses", code.maxGlobalUses());
            this.yaml.set(base + ".commands", new ArrayList<>(code.commandsView()));
        }
        try {
            this.yaml.save(this.file);
        } catch (final IOException exception) {
            this.plugin.getLogger().log(Level.SEVERE, "Could not save codes.yml", exception);
        }
    }

    public synchronized Optional<StarCode> get(final String raw) {
        return Optional.ofNullable(this.codes.get(this.normalizer.normalize(raw)));
    }

    public synchronized boolean exists(final String raw) {
        return this.codes.containsKey(this.normalizer.normalize(raw));
    }

    /**
     * Any existing code with the same normalized id is replaced by an empty one before saving.
     */
    public synchronized StarCode create(final String raw) {
        final String id = this.normalizer.normalize(raw);
        final StarCode code = StarCode.empty(id);
        this.codes.put(id, code);
        save();
        return code;
    }

    public synchronized boolean delete(final String raw) {
        // The file is saved only when something was actually removed.
        final boolean removed = this.codes.remove(this.normalizer.normalize(raw)) != null;
        if (removed) save();
        return removed;
    }

    /**
     * The code's id is used as given, without normalizing, so it should already be in normalized
     * form, such as one taken from get.
     */
    public synchronized void update(final StarCode code) {
        this.codes.put(code.id(), code);
        save();
    }

    public synchronized List<StarCode> allSorted() {
        // Sorts by plain string order, so with lowercasing off "Zeta" comes before "alpha".
        return this.codes.values().stream().sorted(Comparator.comparing(StarCode::id)).toList();
    }

    public synchronized Collection<String> ids() {
        // Returns an unmodifiable snapshot in insertion order; later changes to the map don't show
        // in it.
        return List.copyOf(this.codes.keySet());
    }
}
