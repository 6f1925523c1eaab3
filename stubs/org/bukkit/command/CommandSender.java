/* Stand-in for the Paper server API, not part of the plug-in: see README. */
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    void sendMessage(Component message);

    String getName();
}
