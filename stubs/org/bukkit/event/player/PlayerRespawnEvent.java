// Заглушка API Paper: игрок возрождается после смерти
package org.bukkit.event.player;

import org.bukkit.Location;

public class PlayerRespawnEvent {

    private Location respawnLocation;
    private final boolean bedSpawn;
    private final boolean anchorSpawn;

    public PlayerRespawnEvent(Location respawnLocation, boolean bedSpawn, boolean anchorSpawn) {
        this.respawnLocation = respawnLocation;
        this.bedSpawn = bedSpawn;
        this.anchorSpawn = anchorSpawn;
    }

    public Location getRespawnLocation() { return respawnLocation; }
    /**
     * Any value is accepted, unlike Bukkit, which rejects null.
     */
    public void setRespawnLocation(Location respawnLocation) { this.respawnLocation = respawnLocation; }
    public boolean isBedSpawn() { return bedSpawn; }
    public boolean isAnchorSpawn() { return anchorSpawn; }
}
