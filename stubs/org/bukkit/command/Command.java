// Заглушка API Paper: команда сервера
package org.bukkit.command;

public abstract class Command {
}
