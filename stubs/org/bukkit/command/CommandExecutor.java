/* Stand-in for the Paper server API, not part of the plug-in: see README. */
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
