// Заглушка API Paper: категория звука
package org.bukkit;

public enum SoundCategory {
    PLAYERS
}
