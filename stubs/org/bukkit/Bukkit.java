// Заглушка API Paper: статический доступ к серверу-заглушке
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {

    private static Server server;

    public static Server getServer() { return server; }
    /**
     * Replaces any server; Bukkit throws once one is set.
     */
    public static void setServer(Server newServer) { server = newServer; }

    public static World getWorld(String name) { return server.getWorld(name); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
}
