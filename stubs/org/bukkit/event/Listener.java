// Заглушка API Paper: слушатель событий
package org.bukkit.event;

public interface Listener {
}
