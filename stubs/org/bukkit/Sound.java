// Заглушка API Paper: звуки, которые называют плагин и config.yml
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_HAT,
    ENTITY_PLAYER_LEVELUP
}
