// Заглушка сервера Paper: один мир, игроки, слушатели событий и планировщик по тикам.
// Сервер сам служит своим менеджером плагинов и планировщиком.
package org.bukkit;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    private record Handler(JavaPlugin plugin, Listener listener, Method method) {}

    private record Task(Runnable runnable, long period, long next) {}

    private final PrintStream out;
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int lastTaskId;
    private long currentTick;

    public final CommandSender console = new CommandSender() {
        @Override
        public String getName() { return "CONSOLE"; }

        @Override
        public boolean hasPermission(String permission) { return true; }
    };

    public Server(PrintStream out) { this.out = out; }

    public static String text(Component component) { return MiniMessage.miniMessage().serialize(component); }

    public void print(String who, String what) { out.println("[" + who + "] " + what); }

    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    public Location getSpawnLocation() { return new Location(world, 0, 64, 0, 0, 0); }

    public Collection<Player> getOnlinePlayers() { return players.values(); }

    public Player getPlayerExact(String name) { return players.get(name.toLowerCase()); }

    public Player join(String name, String locale, Set<String> permissions) {
        Player player = new Player(name, locale, permissions, getSpawnLocation());
        players.put(name.toLowerCase(), player);
        return player;
    }

    public void quit(String name) { players.remove(name.toLowerCase()); }

    // ─── Менеджер плагинов ──────────────────────────────────────────────────

    public Server getPluginManager() { return this; }

    /**
     * Handlers run in registration order; EventPriority and ignoreCancelled, which Paper honours,
     * are not read here.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new Handler(plugin, listener, method));
        }
    }

    public void unregisterAll(JavaPlugin plugin) { handlers.removeIf(handler -> handler.plugin() == plugin); }

    public <T> T callEvent(T event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Logger.getLogger("Server").log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName(), e);
            }
        }
        return event;
    }

    // ─── Планировщик ────────────────────────────────────────────────────────

    public Server getScheduler() { return this; }

    /**
     * Unlike Paper, this takes no plugin and returns a plain int id instead of a BukkitTask; with
     * delay 0 or 1 the first run comes on the next tick() call, since it runs when next is no
     * later than the new tick.
     */
    public int runTaskTimer(Runnable runnable, long delay, long period) {
        tasks.put(++lastTaskId, new Task(runnable, period, currentTick + delay));
        return lastTaskId;
    }

    public void cancelTask(int taskId) { tasks.remove(taskId); }

    /**
     * Paper advances ticks by itself, while here scheduled tasks run only when a caller invokes
     * tick(), each call being one tick.
     */
    public void tick() {
        currentTick++;
        for (int taskId : new ArrayList<>(tasks.keySet())) {
            Task task = tasks.get(taskId);
            if (task == null || task.next() > currentTick) continue;
            tasks.put(taskId, new Task(task.runnable(), task.period(), currentTick + task.period()));
            task.runnable().run();
        }
    }
}
