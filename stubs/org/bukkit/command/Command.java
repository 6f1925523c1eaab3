/* Stand-in for the Paper server API, not part of the plug-in: see README. */
package org.bukkit.command;

public abstract class Command {
}
