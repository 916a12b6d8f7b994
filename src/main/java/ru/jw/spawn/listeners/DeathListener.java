/*
 * Sends respawning players to the configured spawn when death teleport is enabled and a spawn
 * location is set.
 */
package ru.jw.spawn.listeners;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRespawnEvent;

import ru.jw.spawn.jwSpawn;

public class DeathListener implements Listener {

    private final jwSpawn plugin;

    public DeathListener(jwSpawn plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        if (!plugin.getConfigManager().isDeathTeleportEnabled()) return;

        Location spawn = plugin.getConfigManager().getSpawnLocation();
        if (spawn == null) return;

        // With bed override on, every respawn goes to spawn; otherwise bed and respawn-anchor
        // respawns keep their own location.
        if (plugin.getConfigManager().isOverrideBed()) {
            event.setRespawnLocation(spawn);
        } else {
            if (!event.isBedSpawn() && !event.isAnchorSpawn()) event.setRespawnLocation(spawn);
        }
    }
}
