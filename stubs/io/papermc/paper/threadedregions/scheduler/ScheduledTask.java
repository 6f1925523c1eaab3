/* Stand-in for the Paper server API, not part of the plug-in: see README. */
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
}
