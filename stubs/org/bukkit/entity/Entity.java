// Заглушка API Paper: сущность мира
package org.bukkit.entity;

public interface Entity {
}
