/*
 * Loads config.yml and the locale files into typed fields and lookup maps, and answers queries
 * about them. loadConfig runs from the constructor and can be called again to reload; each call
 * clears and refills the group, message-toggle and locale maps. The per-player lookups build on
 * these maps: getMessageText picks a locale from the player's client language, and the
 * getEffective methods prefer the player's first matching permission group over the global values.
 * setSpawnLocation and deleteSpawnLocation update both the cached spawn and the saved config file.
 */
package ru.jw.spawn;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ConfigManager {

    private final jwSpawn plugin;
    private Location spawnLocation = null;
    private int teleportDelay;
    private boolean cancelOnMove;
    private boolean cancelOnDamage;
    private boolean deathTeleportEnabled;
    private boolean overrideBed;
    private String prefix;
    private String language;
    private boolean sendAllMessagesToActionbar;
    private boolean timerChatEnabled;
    private boolean timerActionbarEnabled;
    private boolean timerTitleEnabled;
    private boolean bossBarEnabled;
    private BossBar.Color bossBarColor;
    private BossBar.Overlay bossBarStyle;
    private boolean tickSoundEnabled;
    private Sound tickSound;
    private float tickSoundVolume;
    private float tickSoundPitch;
    private boolean completeSoundEnabled;
    private Sound completeSound;
    private float completeSoundVolume;
    private float completeSoundPitch;
    /**
     * Keyed by permission node. The LinkedHashMap keeps config order, and that order decides which
     * group wins in getGroupSettings when a player holds several of the permissions.
     */
    private final Map<String, GroupSettings> groups = new LinkedHashMap<>();
    /**
     * Maps a message key to its on/off switch from the messages section; a key not listed here
     * counts as enabled.
     */
    private final Map<String, Boolean> messageEnabled = new HashMap<>();
    /**
     * Maps a locale code (en, ru) to that locale's map of top-level message key to text.
     */
    private final Map<String, Map<String, String>> localeMessages = new HashMap<>();

    public ConfigManager(jwSpawn plugin) {
        this.plugin = plugin;
        loadConfig();
    }

    /**
     * Re-reads config.yml from disk before reading any values, so edits made to the file take
     * effect. Each setting falls back to the default given here when its key is absent.
     */
    public void loadConfig() {
        plugin.reloadConfig();
        FileConfiguration config = plugin.getConfig();

        // An empty world name means no spawn. In that case, or when the named world is not loaded,
        // spawnLocation keeps whatever value it had before this call, which is null on the first
        // load.
        String worldName = config.getString("spawn.world", "");
        if (!worldName.isEmpty()) {
            World world = Bukkit.getWorld(worldName);
            if (world != null) {
                double x = config.getDouble("spawn.x");
                double y = config.getDouble("spawn.y");
                double z = config.getDouble("spawn.z");
                float yaw = (float) config.getDouble("spawn.yaw");
                float pitch = (float) config.getDouble("spawn.pitch");
                spawnLocation = new Location(world, x, y, z, yaw, pitch);
            }
        }

        teleportDelay = config.getInt("teleport-delay", 5);
        cancelOnMove = config.getBoolean("cancel-on-move", true);
        cancelOnDamage = config.getBoolean("cancel-on-damage", true);
        deathTeleportEnabled = config.getBoolean("death-teleport.enabled", false);
        overrideBed = config.getBoolean("death-teleport.override-bed", true);
        prefix = config.getString("prefix", "[jwSpawn] ");

        language = config.getString("language", "auto");
        sendAllMessagesToActionbar = config.getBoolean("send-all-messages-to-actionbar", false);

        // The timer section and its bossbar and sound subsections are read without null checks, so
        // they must be present in the config.
        ConfigurationSection timer = config.getConfigurationSection("timer");
        timerChatEnabled = timer.getBoolean("chat.enabled", true);
        timerActionbarEnabled = timer.getBoolean("actionbar.enabled", false);
        timerTitleEnabled = timer.getBoolean("title.enabled", false);

        ConfigurationSection bb = timer.getConfigurationSection("bossbar");
        bossBarEnabled = bb.getBoolean("enabled", false);
        bossBarColor = parseBossBarColor(bb.getString("color", "BLUE"));
        bossBarStyle = parseBossBarOverlay(bb.getString("style", "PROGRESS"));

        ConfigurationSection sound = timer.getConfigurationSection("sound");
        tickSoundEnabled = sound.getBoolean("tick.enabled", true);
        // Sound names are upper-cased first, so 'block_note_block_hat' also works. An unknown name
        // falls back to the default sound without logging, whereas the boss bar values below log a
        // warning.
        try {
            tickSound = Sound.valueOf(sound.getString("tick.sound", "BLOCK_NOTE_BLOCK_HAT").toUpperCase());
        } catch (IllegalArgumentException e) {
            tickSound = Sound.BLOCK_NOTE_BLOCK_HAT;
        }
        tickSoundVolume = (float) sound.getDouble("tick.volume", 1.0);
        tickSoundPitch = (float) sound.getDouble("tick.pitch", 1.0);

        completeSoundEnabled = sound.getBoolean("complete.enabled", true);
        try {
            completeSound = Sound.valueOf(sound.getString("complete.sound", "ENTITY_PLAYER_LEVELUP").toUpperCase());
        } catch (IllegalArgumentException e) {
            completeSound = Sound.ENTITY_PLAYER_LEVELUP;
        }
        completeSoundVolume = (float) sound.getDouble("complete.volume", 1.0);
        completeSoundPitch = (float) sound.getDouble("complete.pitch", 1.0);

        // Groups are rebuilt from scratch, and an entry without a permission key is skipped. If
        // two groups share a permission, the later group's settings replace the earlier ones, but
        // the entry keeps the earlier position in iteration order.
        groups.clear();
        ConfigurationSection gs = config.getConfigurationSection("groups");
        if (gs != null) {
            for (String key : gs.getKeys(false)) {
                ConfigurationSection group = gs.getConfigurationSection(key);
                if (group != null && group.contains("permission")) {
                    groups.put(group.getString("permission"), new GroupSettings(group));
                }
            }
        }

        messageEnabled.clear();
        ConfigurationSection msgs = config.getConfigurationSection("messages");
        if (msgs != null) {
            for (String key : msgs.getKeys(false)) {
                // A value that is not a boolean reads as the default, true.
                messageEnabled.put(key, msgs.getBoolean(key, true));
            }
        }

        // Only the en and ru locales are loaded. A locale file missing from the data folder is
        // first copied out of the plugin jar, and only its top-level keys are read.
        localeMessages.clear();
        File localesDir = new File(plugin.getDataFolder(), "locales");
        if (!localesDir.exists()) localesDir.mkdirs();
        for (String loc : new String[]{"en", "ru"}) {
            File file = new File(localesDir, "messages_" + loc + ".yml");
            if (!file.exists()) {
                plugin.saveResource("locales/messages_" + loc + ".yml", false);
            }
            YamlConfiguration locConfig = YamlConfiguration.loadConfiguration(file);
            Map<String, String> map = new HashMap<>();
            for (String key : locConfig.getKeys(false)) {
                map.put(key, locConfig.getString(key));
            }
            localeMessages.put(loc, map);
        }
    }

    /**
     * Accepts Adventure color names in any case, e.g. 'purple' → PURPLE; any other name logs a
     * warning and yields BLUE.
     */
    private BossBar.Color parseBossBarColor(String name) {
        try {
            return BossBar.Color.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Неизвестный цвет боссбара '" + name + "', используется BLUE");
            return BossBar.Color.BLUE;
        }
    }

    /**
     * Accepts both Adventure overlay names and Bukkit BarStyle names (SOLID, SEGMENTED_n) in any
     * case, e.g. 'segmented_10' → NOTCHED_10. Unknown names log a warning and fall back to
     * PROGRESS.
     */
    private BossBar.Overlay parseBossBarOverlay(String name) {
        switch (name.toUpperCase()) {
            case "SOLID":
            case "PROGRESS":
                return BossBar.Overlay.PROGRESS;
            case "SEGMENTED_6":
            case "NOTCHED_6":
                return BossBar.Overlay.NOTCHED_6;
            case "SEGMENTED_10":
            case "NOTCHED_10":
                return BossBar.Overlay.NOTCHED_10;
            case "SEGMENTED_12":
            case "NOTCHED_12":
                return BossBar.Overlay.NOTCHED_12;
            case "SEGMENTED_20":
            case "NOTCHED_20":
                return BossBar.Overlay.NOTCHED_20;
            default:
                plugin.getLogger().warning("Неизвестный стиль боссбара '" + name + "', используется PROGRESS");
                return BossBar.Overlay.PROGRESS;
        }
    }

    // Геттеры
    public Location getSpawnLocation() { return spawnLocation; }
    public int getTeleportDelay() { return teleportDelay; }
    public boolean isCancelOnMove() { return cancelOnMove; }
    public boolean isCancelOnDamage() { return cancelOnDamage; }
    public boolean isDeathTeleportEnabled() { return deathTeleportEnabled; }
    public boolean isOverrideBed() { return overrideBed; }
    public String getPrefix() { return prefix; }
    public boolean isSendAllMessagesToActionbar() { return sendAllMessagesToActionbar; }
    public boolean isTimerChatEnabled() { return timerChatEnabled; }
    public boolean isTimerActionbarEnabled() { return timerActionbarEnabled; }
    public boolean isTimerTitleEnabled() { return timerTitleEnabled; }
    public boolean isBossBarEnabled() { return bossBarEnabled; }
    public BossBar.Color getBossBarColor() { return bossBarColor; }
    public BossBar.Overlay getBossBarStyle() { return bossBarStyle; }
    public boolean isTickSoundEnabled() { return tickSoundEnabled; }
    public Sound getTickSound() { return tickSound; }
    public float getTickSoundVolume() { return tickSoundVolume; }
    public float getTickSoundPitch() { return tickSoundPitch; }
    public boolean isCompleteSoundEnabled() { return completeSoundEnabled; }
    public Sound getCompleteSound() { return completeSound; }
    public float getCompleteSoundVolume() { return completeSoundVolume; }
    public float getCompleteSoundPitch() { return completeSoundPitch; }

    public boolean isMessageEnabled(String key) {
        return messageEnabled.getOrDefault(key, true);
    }

    /**
     * Looks the key up in the player's resolved locale, then in English, and otherwise returns an
     * empty string. For example, a client locale 'de_de' resolves to 'de', which has no loaded
     * map, so the English text is used. A null player or the language setting 'none' goes straight
     * to English.
     */
    public String getMessageText(String key, Player player) {
        String lang = resolveLanguage(player);
        if (lang != null) {
            Map<String, String> loc = localeMessages.get(lang);
            if (loc != null && loc.containsKey(key)) return loc.get(key);
        }
        Map<String, String> en = localeMessages.get("en");
        if (en != null && en.containsKey(key)) return en.get(key);
        return "";
    }

    /**
     * Returns null for a null player or when language is 'none'. With 'auto' it takes the client
     * locale up to the first underscore, so 'ru_ru' → 'ru', and a locale with no underscore gives
     * 'en'. Any other setting is used as written, lower-cased.
     */
    private String resolveLanguage(Player player) {
        if (language.equalsIgnoreCase("none") || player == null) return null;
        if (language.equalsIgnoreCase("auto")) {
            String loc = player.getLocale();
            if (loc != null && loc.contains("_")) return loc.split("_")[0].toLowerCase();
            return "en";
        }
        return language.toLowerCase();
    }

    /**
     * A value set in the player's first matching group overrides the global one. For example, a
     * group with teleport-delay 0 gives 0 even when the global value is 5, while a group that
     * omits the key falls back to the global value.
     */
    public int getEffectiveTeleportDelay(Player player) {
        GroupSettings gs = getGroupSettings(player);
        return (gs != null && gs.getTeleportDelay() != null) ? gs.getTeleportDelay() : teleportDelay;
    }

    /**
     * Uses the same group-then-global resolution as getEffectiveTeleportDelay.
     */
    public boolean isEffectiveCancelOnMove(Player player) {
        GroupSettings gs = getGroupSettings(player);
        return (gs != null && gs.getCancelOnMove() != null) ? gs.getCancelOnMove() : cancelOnMove;
    }

    public boolean isEffectiveCancelOnDamage(Player player) {
        GroupSettings gs = getGroupSettings(player);
        return (gs != null && gs.getCancelOnDamage() != null) ? gs.getCancelOnDamage() : cancelOnDamage;
    }

    /**
     * Returns the settings of the first group, in config order, whose permission the player has,
     * or null when none matches. The player must be non-null.
     */
    public GroupSettings getGroupSettings(Player player) {
        for (Map.Entry<String, GroupSettings> entry : groups.entrySet())
            if (player.hasPermission(entry.getKey())) return entry.getValue();
        return null;
    }

    /**
     * Caches a copy, so later changes to the caller's Location don't move the spawn. It then
     * writes the coordinates into the in-memory config and saves it to disk; the location must
     * have a world.
     */
    public void setSpawnLocation(Location loc) {
        this.spawnLocation = loc.clone();
        FileConfiguration config = plugin.getConfig();
        config.set("spawn.world", loc.getWorld().getName());
        config.set("spawn.x", loc.getX());
        config.set("spawn.y", loc.getY());
        config.set("spawn.z", loc.getZ());
        config.set("spawn.yaw", loc.getYaw());
        config.set("spawn.pitch", loc.getPitch());
        plugin.saveConfig();
    }

    /**
     * Writing an empty world name makes the next loadConfig skip the spawn. The coordinates are
     * also zeroed, and the file is saved.
     */
    public void deleteSpawnLocation() {
        this.spawnLocation = null;
        FileConfiguration config = plugin.getConfig();
        config.set("spawn.world", "");
        config.set("spawn.x", 0.0);
        config.set("spawn.y", 0.0);
        config.set("spawn.z", 0.0);
        config.set("spawn.yaw", 0.0);
        config.set("spawn.pitch", 0.0);
        plugin.saveConfig();
    }
}
