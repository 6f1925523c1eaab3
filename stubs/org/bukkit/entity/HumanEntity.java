/* Stand-in for the Paper server API, not part of the plug-in: see README. */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface HumanEntity extends CommandSender {
}
