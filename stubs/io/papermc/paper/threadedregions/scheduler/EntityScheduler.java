/* Stand-in for the Paper server API, not part of the plug-in: see README. */
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/**
 * The stand-in server has one thread, so a task runs at once on it.
 */
public final class EntityScheduler {
    public void run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        task.accept(new ScheduledTask() {
        });
    }
}
