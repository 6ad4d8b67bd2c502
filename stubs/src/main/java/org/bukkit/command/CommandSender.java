// Stand-in for the Paper server API, not the real server (see README): who sends a command: the console or a player. Text components arrive as plain text.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;

public interface CommandSender {

    void sendMessage(String message);

    default void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    boolean hasPermission(String name);

    Server getServer();
}
