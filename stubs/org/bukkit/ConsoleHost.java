// Заглушка сервера Paper: консольный хост. Загружает плагин по plugin.yml, как Paper,
// и читает строки со стандартного ввода: вход игроков, их команды, движение, урон, смерть и время.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ConsoleHost {

    private final Server server;
    private final JavaPlugin plugin;

    @SuppressWarnings("unchecked")
    public ConsoleHost(File dataFolder, PrintStream out) throws Exception {
        server = new Server(out);
        Bukkit.setServer(server);
        Map<String, Object> description;
        try (InputStream in = ConsoleHost.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<String, PluginCommand> commands = new LinkedHashMap<>();
        for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(name, new PluginCommand());
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, (String) description.get("name"), new File(dataFolder, (String) description.get("name")), commands);
        // The plugin goes straight to onEnable with no onLoad call first, unlike Paper, which
        // calls onLoad before enabling a plugin.
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        ConsoleHost host = new ConsoleHost(new File("run/plugins"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                host.run(line);
            } catch (RuntimeException e) {
                System.out.println("? " + line + ": " + e);
            }
        }
        host.stop();
    }

    public void stop() { plugin.onDisable(); }

    public void run(String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "" -> { }
            case "join" -> server.join(words[1], words.length > 2 ? words[2] : "en_us",
                    Set.of(Arrays.copyOfRange(words, Math.min(3, words.length), words.length)));
            case "quit" -> server.quit(words[1]);
            case "console" -> command(server.console, line.substring(line.indexOf("console") + 8), false);
            case "tab" -> command(player(words[1]), line.substring(line.indexOf('/') + 1), true);
            case "move" -> {
                Player player = player(words[1]);
                Location from = player.getLocation();
                Location to = new Location(from.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]), words.length > 5 ? Float.parseFloat(words[5]) : from.getYaw(),
                        words.length > 6 ? Float.parseFloat(words[6]) : from.getPitch());
                // This event has no from point and cannot be cancelled, so the player is always
                // placed at the destination, unlike Paper, where a cancelled move keeps the player
                // where they were.
                server.callEvent(new PlayerMoveEvent(player, to));
                player.place("moved to", to);
            }
            case "damage" -> server.callEvent(new EntityDamageEvent(player(words[1])));
            case "die" -> {
                Player player = player(words[1]);
                boolean bed = words.length > 2 && words[2].equals("bed");
                boolean anchor = words.length > 2 && words[2].equals("anchor");
                Location respawn = bed || anchor ? new Location(player.getLocation().getWorld(), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]), Double.parseDouble(words[5]), 0, 0) : server.getSpawnLocation();
                player.place("respawned at", server.callEvent(new PlayerRespawnEvent(respawn, bed, anchor)).getRespawnLocation());
            }
            case "wait" -> {
                for (int tick = 0; tick < Double.parseDouble(words[1]) * 20; tick++) server.tick();
            }
            default -> {
                if (words.length < 2 || !words[1].startsWith("/")) throw new IllegalArgumentException("unknown line");
                command(player(words[0]), line.substring(line.indexOf('/') + 1), false);
            }
        }
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private void command(CommandSender sender, String commandLine, boolean tab) {
        String[] words = tab ? commandLine.split(" ", -1) : commandLine.trim().split(" +");
        PluginCommand command = plugin.getCommand(words[0].toLowerCase());
        if (command == null) throw new IllegalArgumentException("unknown command " + words[0]);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (!tab) {
            command.getExecutor().onCommand(sender, command, words[0], args);
            return;
        }
        List<String> completions = command.getTabCompleter().onTabComplete(sender, command, words[0], args);
        server.print(sender.getName(), "tab: " + String.join(" ", completions));
    }
}
