// Заглушка API Paper: игрок; всё, что он видит и слышит, печатается с его именем
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;

public class Player implements Entity, CommandSender {

    private final String name;
    private final String locale;
    private final Set<String> permissions;
    private Location location;
    private final Map<BossBar, BossBar.Listener> bossBars = new HashMap<>();

    public Player(String name, String locale, Set<String> permissions, Location location) {
        this.name = name;
        this.locale = locale;
        this.permissions = permissions;
        this.location = location;
    }

    @Override
    public String getName() { return name; }
    /**
     * The id is a name-based UUID of the bare name, so the same name always gives the same id,
     * while a real server takes it from the account.
     */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)); }
    public String getLocale() { return locale; }
    public Location getLocation() { return location.clone(); }
    public boolean isOnline() { return Bukkit.getPlayerExact(name) == this; }

    @Override
    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    /**
     * Always returns true and fires no PlayerTeleportEvent, while Paper fires it and returns false
     * when the teleport is refused.
     */
    public boolean teleport(Location to) {
        place("teleported to", to);
        return true;
    }

    public void place(String how, Location to) {
        location = to.clone();
        print(how + " " + to);
    }

    public void playSound(Location at, Sound sound, SoundCategory category, float volume, float pitch) {
        print("sound " + sound + " " + category + " " + volume + " " + pitch);
    }

    @Override
    public void sendActionBar(Component message) { print("actionbar: " + Server.text(message)); }

    @Override
    public void showTitle(Title title) {
        print("title: " + Server.text(title.title()) + " | " + Server.text(title.subtitle()));
    }

    @Override
    public void showBossBar(BossBar bar) {
        BossBar.Listener listener = new BossBar.Listener() {
            @Override
            public void bossBarNameChanged(BossBar bar, Component oldName, Component newName) {
                print("bossbar name: " + Server.text(newName));
            }

            @Override
            public void bossBarProgressChanged(BossBar bar, float oldProgress, float newProgress) {
                print("bossbar progress: " + newProgress);
            }
        };
        bossBars.put(bar, listener);
        bar.addListener(listener);
        print("bossbar shown: " + Server.text(bar.name()) + " " + bar.progress() + " " + bar.color() + " " + bar.overlay());
    }

    @Override
    public void hideBossBar(BossBar bar) {
        BossBar.Listener listener = bossBars.remove(bar);
        if (listener == null) return;
        bar.removeListener(listener);
        print("bossbar hidden");
    }

    private void print(String what) { Bukkit.getServer().print(name, what); }
}
