/*
 * Holds one permission group's optional overrides, read from its config section. Each field is
 * null when its key is absent or, for boss bar values, cannot be parsed. ConfigManager's
 * getEffective methods treat a null field as 'use the global value'.
 */
package ru.jw.spawn;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.configuration.ConfigurationSection;

public class GroupSettings {
    private final Integer teleportDelay;
    private final Boolean cancelOnMove;
    private final Boolean cancelOnDamage;
    private final Boolean bossBarEnabled;
    private final BossBar.Color bossBarColor;
    private final BossBar.Overlay bossBarStyle;

    /**
     * A null section yields an instance with every override null. Numbers and booleans are read
     * only when their key exists, so an absent key stays null rather than becoming 0 or false.
     */
    public GroupSettings(ConfigurationSection section) {
        if (section == null) {
            teleportDelay = null;
            cancelOnMove = null;
            cancelOnDamage = null;
            bossBarEnabled = null;
            bossBarColor = null;
            bossBarStyle = null;
            return;
        }
        teleportDelay = section.contains("teleport-delay") ? section.getInt("teleport-delay") : null;
        cancelOnMove = section.contains("cancel-on-move") ? section.getBoolean("cancel-on-move") : null;
        cancelOnDamage = section.contains("cancel-on-damage") ? section.getBoolean("cancel-on-damage") : null;
        // Boss bar overrides live under timer.bossbar inside the group. Their values are
        // upper-cased before parsing, so 'red' → RED.
        ConfigurationSection bb = section.getConfigurationSection("timer.bossbar");
        if (bb != null) {
            bossBarEnabled = bb.contains("enabled") ? bb.getBoolean("enabled") : null;
            String colorStr = bb.getString("color");
            if (colorStr != null) bossBarColor = parseBossBarColor(colorStr.toUpperCase());
            else bossBarColor = null;
            String styleStr = bb.getString("style");
            if (styleStr != null) bossBarStyle = parseBossBarOverlay(styleStr.toUpperCase());
            else bossBarStyle = null;
        } else {
            bossBarEnabled = null;
            bossBarColor = null;
            bossBarStyle = null;
        }
    }

    /**
     * An unknown name returns null without a warning, so it behaves as if the key were missing;
     * ConfigManager's parser instead falls back to BLUE.
     */
    private static BossBar.Color parseBossBarColor(String name) {
        try { return BossBar.Color.valueOf(name); } catch (IllegalArgumentException e) { return null; }
    }

    /**
     * Expects an upper-cased name and maps both Bukkit BarStyle and Adventure overlay names,
     * returning null for anything else.
     */
    private static BossBar.Overlay parseBossBarOverlay(String name) {
        switch (name) {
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
            default: return null;
        }
    }

    public Integer getTeleportDelay() { return teleportDelay; }
    public Boolean getCancelOnMove() { return cancelOnMove; }
    public Boolean getCancelOnDamage() { return cancelOnDamage; }
    public Boolean getBossBarEnabled() { return bossBarEnabled; }
    public BossBar.Color getBossBarColor() { return bossBarColor; }
    public BossBar.Overlay getBossBarStyle() { return bossBarStyle; }
}
