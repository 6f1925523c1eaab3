/* Stand-in for the Paper server API, not part of the plug-in: see README. */
package org.bukkit.persistence;

/**
 * The type a value is stored and read back as.
 */
public record PersistentDataType<P, C>(Class<C> complexType) {
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);
}
