/*
 * Cancels a player's pending teleport once they leave the block it began in and
 * movement-cancelling is in effect for them. Three UUID-keyed maps on the plugin hold the task id,
 * the start location and the boss bar; cancelling removes all three entries. A start location must
 * exist wherever a task id does.
 */
package ru.jw.spawn.listeners;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

import ru.jw.spawn.Message;
import ru.jw.spawn.jwSpawn;

public class MoveListener implements Listener {

    private final jwSpawn plugin;

    public MoveListener(jwSpawn plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();

        if (!plugin.getActiveTeleports().containsKey(player.getUniqueId())) return;

        // Поворот головы или шаг внутри того же блока не отменяет телепорт
        Location start = plugin.getTeleportStartLocations().get(player.getUniqueId());
        Location to = event.getTo();
        // Block coordinates are floored: x 10.2 to 10.9 stays in block 10, while 11.0 goes on to
        // the config check.
        if (start.getBlockX() == to.getBlockX() && start.getBlockY() == to.getBlockY()
                && start.getBlockZ() == to.getBlockZ()) return;

        if (!plugin.getConfigManager().isEffectiveCancelOnMove(player)) return;

        // The containsKey check above keeps this unboxing from meeting null.
        int taskId = plugin.getActiveTeleports().remove(player.getUniqueId());
        plugin.getServer().getScheduler().cancelTask(taskId);
        plugin.getTeleportStartLocations().remove(player.getUniqueId());

        BossBar bar = plugin.getActiveBossBars().remove(player.getUniqueId());
        if (bar != null) player.hideBossBar(bar);

        Message.send(player, plugin, "teleport-cancelled-move");
    }
}
