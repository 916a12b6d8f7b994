/*
 * Stops a player's pending teleport when they take damage, if the config makes damage cancel it
 * for that player. The teleport lives in plugin maps keyed by player UUID (task ID, start
 * location, boss bar), and each entry is cleared here.
 */
package ru.jw.spawn.listeners;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

import ru.jw.spawn.Message;
import ru.jw.spawn.jwSpawn;

public class DamageListener implements Listener {

    private final jwSpawn plugin;

    public DamageListener(jwSpawn plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        if (!plugin.getActiveTeleports().containsKey(player.getUniqueId())) return;
        if (!plugin.getConfigManager().isEffectiveCancelOnDamage(player)) return;

        // The containsKey check above means an entry exists, so the returned task ID is not null.
        int taskId = plugin.getActiveTeleports().remove(player.getUniqueId());
        plugin.getServer().getScheduler().cancelTask(taskId);
        plugin.getTeleportStartLocations().remove(player.getUniqueId());

        BossBar bar = plugin.getActiveBossBars().remove(player.getUniqueId());
        if (bar != null) player.hideBossBar(bar);

        Message.send(player, plugin, "teleport-cancelled-damage");
    }
}
