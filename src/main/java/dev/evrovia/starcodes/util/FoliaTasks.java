/*
 * Detects once whether the server runs Folia and runs player-bound tasks through the player's
 * entity scheduler, falling back to a direct call when that scheduler can't be used.
 */
package dev.evrovia.starcodes.util;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class FoliaTasks {

    private final Plugin plugin;
    private final boolean folia;

    public FoliaTasks(final Plugin plugin) {
        this.plugin = plugin;
        // Detected once at construction; isFolia returns this cached result.
        this.folia = detectFolia();
    }

    public boolean isFolia() {
        return this.folia;
    }

    public void player(final Player player, final Runnable task) {
        try {
            // The third argument is the retired callback, passed as null; catching Throwable also
            // covers errors such as the scheduler method being absent on the server.
            player.getScheduler().run(this.plugin, scheduledTask -> task.run(), null);
        } catch (final Throwable throwable) {
            // no entity scheduler available: run on the current thread
            task.run();
        }
    }

    private boolean detectFolia() {
        try {
            // The presence of this class is the only signal used to decide.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (final ClassNotFoundException exception) {
            return false;
        }
    }
}
