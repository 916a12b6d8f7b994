// Заглушка API Paper: тот, кто вводит команды; сообщения печатаются с его именем
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Server;

public interface CommandSender extends Audience {

    String getName();

    boolean hasPermission(String permission);

    default void sendMessage(String message) {
        Bukkit.getServer().print(getName(), "chat: " + message);
    }

    @Override
    default void sendMessage(Component message) {
        sendMessage(Server.text(message));
    }
}
