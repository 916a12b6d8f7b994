/*
 * Plugin entry point that writes the default config, loads ConfigManager, hands one SpawnCommand
 * to both the spawn and jwspawn commands, and registers event listeners chosen by config flags. It
 * owns three plain maps keyed by player UUID: countdown task id, countdown start location and
 * shown boss bar. SpawnCommand fills and clears them through the getters on the server thread.
 * reloadPlugin and onDisable cancel every pending countdown task and empty the maps before
 * anything else.
 */
package ru.jw.spawn;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

import ru.jw.spawn.listeners.DamageListener;
import ru.jw.spawn.listeners.DeathListener;
import ru.jw.spawn.listeners.MoveListener;

public final class jwSpawn extends JavaPlugin {

    private ConfigManager configManager;
    /**
     * Task ids of running countdowns; a key's presence is what marks a countdown as active.
     */
    private final Map<UUID, Integer> activeTeleports = new HashMap<>();
    private final Map<UUID, Location> teleportStartLocations = new HashMap<>();
    private final Map<UUID, BossBar> activeBossBars = new HashMap<>();
    private DeathListener deathListener;
    private MoveListener moveListener;
    private DamageListener damageListener;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        // Created after saveDefaultConfig, so a config file is present; registerListeners below
        // reads flags from it.
        configManager = new ConfigManager(this);

        registerCommands();
        registerListeners();

        getLogger().info("jwSpawn включён!");
    }

    private void registerCommands() {
        SpawnCommand spawnCommand = new SpawnCommand(this);
        // Both names must be declared in the plugin descriptor, otherwise getCommand returns null.
        getCommand("spawn").setExecutor(spawnCommand);
        getCommand("spawn").setTabCompleter(spawnCommand);

        getCommand("jwspawn").setExecutor(spawnCommand);
        getCommand("jwspawn").setTabCompleter(spawnCommand);
    }

    private void registerListeners() {
        // Drops every listener of this plugin first, so a reload never registers the same handlers
        // twice.
        HandlerList.unregisterAll(this);

        // Всегда регистрируем обработчик смерти
        deathListener = new DeathListener(this);
        getServer().getPluginManager().registerEvents(deathListener, this);

        // Слушатель движения — только если включена отмена при движении
        if (configManager.isCancelOnMove()) {
            moveListener = new MoveListener(this);
            getServer().getPluginManager().registerEvents(moveListener, this);
        } else {
            moveListener = null;
        }

        // Слушатель урона — только если включена отмена при уроне
        if (configManager.isCancelOnDamage()) {
            damageListener = new DamageListener(this);
            getServer().getPluginManager().registerEvents(damageListener, this);
        } else {
            damageListener = null;
        }
    }

    /**
     * Tasks are cancelled before the maps are cleared, since the task ids are only known from the
     * map.
     */
    public void reloadPlugin() {
        // Отменяем все активные задачи телепортации
        for (int taskId : activeTeleports.values()) {
            getServer().getScheduler().cancelTask(taskId);
        }
        activeTeleports.clear();
        teleportStartLocations.clear();

        for (BossBar bossBar : activeBossBars.values()) {
            // Each bar is hidden from every online player, because the map does not record who
            // sees it.
            for (Player player : Bukkit.getOnlinePlayers()) player.hideBossBar(bossBar);
        }
        activeBossBars.clear();

        // The file is read again before listeners are rebuilt, because registerListeners takes the
        // cancel-on-move and cancel-on-damage flags from configManager.
        reloadConfig();
        configManager.loadConfig();

        registerListeners();

        getLogger().info("jwSpawn перезагружен!");
    }

    @Override
    public void onDisable() {
        // Отменяем все активные задачи телепортации
        for (int taskId : activeTeleports.values()) {
            // Same cancellation as in reloadPlugin, but stored bars are only dropped from the map
            // here, not hidden from players.
            getServer().getScheduler().cancelTask(taskId);
        }
        activeTeleports.clear();
        teleportStartLocations.clear();

        // Очищаем мапу BossBar
        activeBossBars.clear();

        getLogger().info("jwSpawn выключен!");
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    /**
     * Returns the live map, not a copy, so callers change the plugin's own state.
     */
    public Map<UUID, Integer> getActiveTeleports() {
        return activeTeleports;
    }

    public Map<UUID, Location> getTeleportStartLocations() {
        return teleportStartLocations;
    }

    public Map<UUID, BossBar> getActiveBossBars() {
        return activeBossBars;
    }
}
