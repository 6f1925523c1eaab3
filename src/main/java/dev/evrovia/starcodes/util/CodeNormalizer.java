/*
 * Turns raw code input into the id form used as storage keys and checks raw input against a
 * configurable format, both driven by config.yml settings that reload caches in the fields.
 */
package dev.evrovia.starcodes.util;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bukkit.plugin.java.JavaPlugin;

public final class CodeNormalizer {

    private final JavaPlugin plugin;
    private Pattern pattern;
    private boolean lowercase;

    public CodeNormalizer(final JavaPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Must be called again after config.yml is reloaded, since the settings are only read here.
     */
    public void reload() {
        this.lowercase = this.plugin.getConfig().getBoolean("settings.normalize-codes-to-lowercase", true);
        final String regex = this.plugin.getConfig().getString("settings.code-format-regex", "^[a-zA-Z0-9_-]{3,32}$");
        try {
            this.pattern = Pattern.compile(regex);
        } catch (final PatternSyntaxException exception) {
            this.plugin.getLogger().warning("Invalid code-format-regex in config.yml. Falling back to safe default.");
            // The fallback equals the config default: 3 to 32 letters, digits, underscores or
            // hyphens.
            this.pattern = Pattern.compile("^[a-zA-Z0-9_-]{3,32}$");
        }
    }

    public String normalize(final String value) {
        // Null becomes an empty string rather than an error; for example "  Spring_24 " becomes
        // "spring_24" with lowercasing on.
        final String cleaned = value == null ? "" : value.trim();
        return this.lowercase ? cleaned.toLowerCase() : cleaned;
    }

    public boolean isValidRaw(final String raw) {
        if (raw == null) return false;
        // Matching runs on the trimmed input so surrounding spaces don't fail the check, but case
        // is not normalized first.
        return this.pattern.matcher(raw.trim()).matches();
    }
}
