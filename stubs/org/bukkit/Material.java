/* Stand-in for the Paper server API, not part of the plug-in: see README. */
package org.bukkit;

public enum Material {
    AMETHYST_SHARD, ARROW, BARRIER, CLOCK, COMMAND_BLOCK, EMERALD, ENDER_EYE, ENDER_PEARL,
    GRAY_DYE, GRAY_STAINED_GLASS_PANE, LIME_DYE, NAME_TAG, NETHER_STAR, PAPER, TNT, WRITABLE_BOOK
}
