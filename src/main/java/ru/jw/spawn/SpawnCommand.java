/*
 * Handles the spawn and jwspawn commands: with no argument it sends the calling player to the
 * stored spawn, either at once or after a countdown of one run per second, and with one argument
 * it runs set, del, all or reload, or treats the word as the name of a player to send. A countdown
 * shares three maps with the plugin, all keyed by the player's UUID: the scheduler task id, the
 * position at countdown start and the shown boss bar. Both ways the task shown here can end remove
 * all three entries. Timer texts, sounds and boss-bar looks come from ConfigManager, with group
 * settings taking priority where they are set.
 */
package ru.jw.spawn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.SoundCategory;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class SpawnCommand implements CommandExecutor, TabCompleter {

    /**
     * Owner of the ConfigManager and of the shared countdown maps; every handler reaches them
     * through this field.
     */
    private final jwSpawn plugin;

    public SpawnCommand(jwSpawn plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Only the bare form needs a Player; the console may still run subcommands and send other
        // players.
        if (!(sender instanceof Player) && args.length == 0) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        if (args.length == 0) {
            return spawnSelf((Player) sender);
        }

        // Subcommand words are matched case-insensitively and are checked before player names, so
        // a player named set, del, all or reload cannot be sent this way; arguments after the
        // first are ignored.
        return switch (args[0].toLowerCase()) {
            case "set"    -> spawnSet(sender);
            case "del"    -> spawnDel(sender);
            case "all"    -> spawnAll(sender);
            case "reload" -> reloadCommand(sender);
            default       -> spawnOther(sender, args[0]);
        };
    }

    // ─── Обработчики субкоманд ────────────────────────────────────────────────

    private boolean reloadCommand(CommandSender sender) {
        if (!sender.hasPermission("jwspawn.reload")) {
            Message.send(sender, plugin, "no-permission");
            return true;
        }

        plugin.reloadPlugin();
        Message.send(sender, plugin, "spawn-reload");
        return true;
    }

    private boolean spawnSelf(Player player) {
        if (!player.hasPermission("jwspawn.spawn")) {
            Message.send(player, plugin, "no-permission");
            return true;
        }

        Location spawn = plugin.getConfigManager().getSpawnLocation();
        if (spawn == null) {
            Message.send(player, plugin, "spawn-not-set");
            return true;
        }

        ConfigManager config = plugin.getConfigManager();
        // Zero or a negative value means no countdown.
        int delay = config.getEffectiveTeleportDelay(player);

        if (delay <= 0) {
            // Мгновенный телепорт
            hideActiveBossBar(player);
            player.teleport(spawn);
            Message.send(player, plugin, "spawn-teleport-self");
            playCompleteSound(player);
            return true;
        }

        // Проверяем активный телепорт
        if (plugin.getActiveTeleports().containsKey(player.getUniqueId())) {
            // A key in the task-id map marks a running countdown; this check happens only on the
            // delayed path.
            player.sendMessage("§cYou already have an active teleport!");
            return true;
        }

        // Скрываем старый BossBar, если есть
        hideActiveBossBar(player);

        // Создаём BossBar если включен
        BossBar bossBar = null;
        GroupSettings gs = config.getGroupSettings(player);
        // A group value wins when the group exists and sets it; a null group field falls back to
        // the global value, one field at a time, as the color and overlay below also do.
        boolean bbEnabled = gs != null && gs.getBossBarEnabled() != null
                ? gs.getBossBarEnabled()
                : config.isBossBarEnabled();

        if (bbEnabled) {
            try {
                BossBar.Color color = gs != null && gs.getBossBarColor() != null
                        ? gs.getBossBarColor()
                        : config.getBossBarColor();

                BossBar.Overlay overlay = gs != null && gs.getBossBarStyle() != null
                        ? gs.getBossBarStyle()
                        : config.getBossBarStyle();

                String textPattern = config.getMessageText("timer-bossbar", player)
                        .replace("<seconds>", String.valueOf(delay));
                Component init = Message.parseGradient(textPattern);

                // The bar starts full; later runs set its progress to secondsLeft divided by
                // delay.
                bossBar = BossBar.bossBar(init, 1.0f, color, overlay);
                player.showBossBar(bossBar);

                // Сохраняем BossBar
                plugin.getActiveBossBars().put(player.getUniqueId(), bossBar);
            } catch (Exception e) {
                // A failure here only leaves the countdown without a working bar; the timer is
                // still scheduled.
                plugin.getLogger().warning("Не удалось создать BossBar: " + e.getMessage());
            }
        }

        // Запускаем таймер с сохранением начальной позиции
        Location startLocation = player.getLocation().clone();
        final BossBar finalBossBar = bossBar; // Делаем final для использования в анонимном классе

        // A one-element array lets the anonymous task change the counter; it starts at delay and
        // drops by one in every run.
        int[] secondsLeft = {delay};

        // As a synchronous timer it runs on the server thread, first on a later tick and then
        // every 20 ticks, one second at the normal tick rate. With delay 3 the runs show 3, 2 and
        // 1, and the fourth run, three seconds after the first, finds 0 and teleports. The task id
        // exists only once runTaskTimer returns, so it is stored after scheduling.
        int taskId = new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    // Проверяем, онлайн ли игрок
                    if (!player.isOnline()) {
                        // A player who leaves has all three entries dropped, so a later countdown
                        // is not blocked by a stale task id.
                        cleanup();
                        cancel();
                        return;
                    }

                    // Если время вышло
                    if (secondsLeft[0] <= 0) {
                        // Удаляем ID задачи и начальную позицию
                        plugin.getActiveTeleports().remove(player.getUniqueId());
                        // The maps are cleared before the teleport, so the player already counts
                        // as having no countdown when it happens.
                        plugin.getTeleportStartLocations().remove(player.getUniqueId());

                        // Телепортируем
                        player.teleport(spawn);

                        // Отправляем сообщение и звук
                        Message.send(player, plugin, "spawn-teleport-self");
                        playCompleteSound(player);

                        // Скрываем BossBar
                        BossBar bar = plugin.getActiveBossBars().remove(player.getUniqueId());
                        // Reads the map rather than finalBossBar, so only a bar still registered
                        // for the player is hidden.
                        if (bar != null) {
                            player.hideBossBar(bar);
                        }

                        // Stops further runs; the finally block still lowers the counter once
                        // more, and nothing reads it afterwards.
                        cancel();
                        return;
                    }

                    // Отправляем сообщения с таймером
                    sendTimerOutputs(player, secondsLeft[0]);

                    // Воспроизводим звук тика
                    playTickSound(player);

                    // Обновляем BossBar если есть
                    if (finalBossBar != null) {
                        try {
                            // With delay 4 and 3 seconds left the progress is 0.75; delay is above
                            // zero on this path, so there is no division by zero.
                            float progress = (float) secondsLeft[0] / delay;
                            String text = config.getMessageText("timer-bossbar", player)
                                    .replace("<seconds>", String.valueOf(secondsLeft[0]));
                            Component comp = Message.parseGradient(text);

                            finalBossBar.name(comp);
                            finalBossBar.progress(progress);
                        } catch (Exception e) {
                            plugin.getLogger().warning("Ошибка обновления BossBar: " + e.getMessage());
                        }
                    }

                } catch (Exception e) {
                    // Errors are logged and the timer keeps running; because finally still lowers
                    // the counter, one failing run cannot stall the countdown.
                    plugin.getLogger().severe("Критическая ошибка в таймере спавна: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    secondsLeft[0]--;
                }
            }

            // Same removal as the finishing branch, minus the teleport and the messages.
            private void cleanup() {
                plugin.getActiveTeleports().remove(player.getUniqueId());
                plugin.getTeleportStartLocations().remove(player.getUniqueId());

                BossBar bar = plugin.getActiveBossBars().remove(player.getUniqueId());
                if (bar != null) {
                    player.hideBossBar(bar);
                }
            }
        }.runTaskTimer(plugin, 0L, 20L).getTaskId();

        // Сохраняем ID задачи и начальную позицию
        plugin.getActiveTeleports().put(player.getUniqueId(), taskId);
        // Stored under the same UUID as the bar; the task itself and the plugin's reload remove
        // them together.
        plugin.getTeleportStartLocations().put(player.getUniqueId(), startLocation);

        return true;
    }

    /**
     * Removes the player's stored bar, if there is one, and hides it from that player only.
     */
    private void hideActiveBossBar(Player player) {
        BossBar bar = plugin.getActiveBossBars().remove(player.getUniqueId());
        if (bar != null) {
            player.hideBossBar(bar);
        }
    }

    /**
     * Each channel is switched on its own. When chat mirroring to the action bar and the separate
     * action-bar timer are both on, the timer-actionbar text is sent later and replaces the
     * mirrored chat line.
     */
    private void sendTimerOutputs(Player player, int seconds) {
        ConfigManager config = plugin.getConfigManager();
        String sec = String.valueOf(seconds);

        if (config.isTimerChatEnabled()) {
            String text = config.getMessageText("timer-chat", player).replace("<seconds>", sec);
            Component comp = Message.parseGradient(text);
            Audience.audience(player).sendMessage(comp);
            if (config.isSendAllMessagesToActionbar()) {
                player.sendActionBar(comp);
            }
        }

        if (config.isTimerActionbarEnabled()) {
            String text = config.getMessageText("timer-actionbar", player).replace("<seconds>", sec);
            player.sendActionBar(Message.parseGradient(text));
        }

        if (config.isTimerTitleEnabled()) {
            String title = config.getMessageText("timer-title", player).replace("<seconds>", sec);
            String subtitle = config.getMessageText("timer-subtitle", player).replace("<seconds>", sec);
            // No fade in or out and a one-second stay, matching the gap between runs, so each
            // title gives way to the next.
            Title.Times times = Title.Times.of(Duration.ZERO, Duration.ofSeconds(1), Duration.ZERO);
            player.showTitle(Title.title(Message.parseGradient(title), Message.parseGradient(subtitle), times));
        }
    }

    private void playTickSound(Player player) {
        ConfigManager config = plugin.getConfigManager();
        if (config.isTickSoundEnabled()) {
            // Played at the player's own position in the PLAYERS category, with the volume and
            // pitch from config.
            player.playSound(player.getLocation(), config.getTickSound(), SoundCategory.PLAYERS,
                    config.getTickSoundVolume(), config.getTickSoundPitch());
        }
    }

    private void playCompleteSound(Player player) {
        ConfigManager config = plugin.getConfigManager();
        if (config.isCompleteSoundEnabled()) {
            player.playSound(player.getLocation(), config.getCompleteSound(), SoundCategory.PLAYERS,
                    config.getCompleteSoundVolume(), config.getCompleteSoundPitch());
        }
    }

    /**
     * Only a player has a position to store, so the console is refused; the stored spawn is the
     * player's exact location, including yaw and pitch.
     */
    private boolean spawnSet(CommandSender sender) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("jw.spawn.set")) {
                Message.send(player, plugin, "no-permission");
                return true;
            }

            Location loc = player.getLocation();
            plugin.getConfigManager().setSpawnLocation(loc);
            Message.send(player, plugin, "spawn-set");
            return true;
        }

        sender.sendMessage("Only players can set spawn.");
        return true;
    }

    private boolean spawnDel(CommandSender sender) {
        if (!sender.hasPermission("jwspawn.del")) {
            Message.send(sender, plugin, "no-permission");
            return true;
        }

        // Deleting a spawn that is not set reports spawn-not-set instead of a delete message.
        if (plugin.getConfigManager().getSpawnLocation() == null) {
            Message.send(sender, plugin, "spawn-not-set");
            return true;
        }

        plugin.getConfigManager().deleteSpawnLocation();
        Message.send(sender, plugin, "spawn-deleted");
        return true;
    }

    private boolean spawnAll(CommandSender sender) {
        if (!sender.hasPermission("jwspawn.tpall")) {
            Message.send(sender, plugin, "no-permission");
            return true;
        }

        Location spawn = plugin.getConfigManager().getSpawnLocation();
        if (spawn == null) {
            Message.send(sender, plugin, "spawn-not-set");
            return true;
        }

        // Sends every online player at once, the sender included, with no countdown, no boss bar
        // and no change to the countdown maps.
        for (Player online : Bukkit.getOnlinePlayers()) {
            online.teleport(spawn);
        }

        Message.send(sender, plugin, "spawn-teleport-all");
        return true;
    }

    private boolean spawnOther(CommandSender sender, String targetName) {
        if (!sender.hasPermission("jwspawn.tp")) {
            Message.send(sender, plugin, "no-permission");
            return true;
        }

        Location spawn = plugin.getConfigManager().getSpawnLocation();
        if (spawn == null) {
            Message.send(sender, plugin, "spawn-not-set");
            return true;
        }

        // Needs the full name, not a prefix; an offline or unknown name yields player-not-found
        // with the name as typed.
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            Message.send(sender, plugin, "player-not-found", "<player>", targetName);
            return true;
        }

        // Immediate, ignoring any delay; both the sender and the target get a message.
        target.teleport(spawn);
        Message.send(sender, plugin, "spawn-teleport-other", "<player>", target.getName());
        Message.send(target, plugin, "spawn-teleported-by-other", "<sender>", sender.getName());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed. Subcommands are offered by permission, then online
        // player names if the sender may send others; a case-insensitive prefix filter means
        // typing r offers reload and every name starting with r.
        if (args.length == 1) {
            List<String> completions = new ArrayList<>();

            if (sender.hasPermission("jw.spawn.set")) completions.add("set");
            if (sender.hasPermission("jwspawn.del")) completions.add("del");
            if (sender.hasPermission("jwspawn.tpall")) completions.add("all");
            if (sender.hasPermission("jwspawn.reload")) completions.add("reload");

            if (sender.hasPermission("jwspawn.tp")) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    completions.add(player.getName());
                }
            }

            return completions.stream()
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .toList();
        }
        return List.of();
    }
}
