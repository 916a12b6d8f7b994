/*
 * Each test starts a stub console host over a temporary data folder, optionally with a patched
 * copy of the bundled config.yml, feeds it script lines and checks the text it printed. All hosts
 * a test starts print into one buffer, and run clears it before each batch, so each assertion sees
 * only that batch's output. Stopping a host and starting a new one over the same folder checks
 * what the plugin saved to disk.
 */
package ru.jw.spawn;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.ConsoleHost;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Плагин целиком на сервере-заглушке: plugin.yml, onEnable, команды и события, как их даёт консольный хост
class PluginTest {

    /**
     * JUnit gives each test its own directory, so a spawn point or config saved by one test does
     * not reach another.
     */
    @TempDir
    Path dir;

    /**
     * Not every message carries this prefix: the active-teleport warning and the console refusal
     * to set spawn are printed without it.
     */
    private static final String PREFIX = "<dark_gray>[</dark_gray><aqua>jwSpawn</aqua><dark_gray>] </dark_gray>";

    /**
     * Kept across restarts within a test, so a second host prints into the same buffer as the
     * first.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ConsoleHost host;

    // Запускает плагин; пары «было, стало» правят config.yml до запуска
    private void start(String... edits) throws Exception {
        // With no edits nothing is written, so after a restart the plugin reads the config the
        // previous host left.
        if (edits.length > 0) {
            String config;
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) { config = new String(in.readAllBytes(), UTF_8); }
            // Edits are find-and-replace pairs applied in order with String.replace, so every
            // occurrence changes and a search text that is not found changes nothing; an odd
            // number of arguments throws ArrayIndexOutOfBoundsException on the last one.
            for (int i = 0; i < edits.length; i += 2) config = config.replace(edits[i], edits[i + 1]);
            // ConsoleHost gives the plugin a data folder under dir named by plugin.yml's name,
            // which these paths take to be jwSpawn.
            Files.createDirectories(dir.resolve("jwSpawn"));
            Files.writeString(dir.resolve("jwSpawn/config.yml"), config);
        }
        // The host loads and enables the plugin in its constructor, so the patched file must
        // already exist here.
        host = new ConsoleHost(dir.toFile(), new PrintStream(out, true, UTF_8));
    }

    private String run(String... lines) {
        out.reset();
        // host.run throws IllegalArgumentException on an unknown line, command or player, which
        // fails the test.
        for (String line : lines) host.run(line);
        return out.toString(UTF_8);
    }

    private String withSpawn(String... lines) {
        // Steve joins with every spawn permission, stands at 40 70 40 and sets the spawn there;
        // the second run clears this setup output, so callers see only their own lines.
        run("join Steve en_us jwspawn.spawn jw.spawn.set jwspawn.tp jwspawn.tpall jwspawn.del jwspawn.reload",
                "move Steve 40 70 40", "Steve /spawn set");
        return run(lines);
    }

    @Test
    void spawnSetIsSavedAndLoadedAgain() throws Exception {
        // A zero delay makes /spawn teleport at once, so the test needs no wait line.
        start("teleport-delay: 5", "teleport-delay: 0");
        run("join Steve en_us jwspawn.spawn jw.spawn.set", "move Steve 12.5 70 -3");
        assertTrue(run("Steve /spawn set").contains("[Steve] chat: " + PREFIX + "<green>Spawn point set."));
        assertTrue(run("console spawn set").contains("[CONSOLE] chat: Only players can set spawn."));
        // The new host must read the point back from disk, since nothing else carries it over the
        // restart.
        host.stop();
        start();
        // The set point 12.5 70 -3 is printed as the doubles 12.5 70.0 -3.0.
        assertTrue(run("join Steve en_us jwspawn.spawn", "Steve /spawn").contains("[Steve] teleported to world 12.5 70.0 -3.0"));
    }

    @Test
    void spawnCountsDownThenTeleports() throws Exception {
        // Each search text includes its section key, so only the enabled flag under actionbar and
        // under title is switched on, not other enabled flags in the file.
        start("actionbar:\n    enabled: false", "actionbar:\n    enabled: true", "title:\n    enabled: false", "title:\n    enabled: true");
        String started = withSpawn("Steve /spawn");
        // With the default five-second delay the bar starts full at 1.0 and nothing teleports
        // until ticks pass.
        assertTrue(started.contains("[Steve] bossbar shown: <aqua>Teleport to spawn: </aqua><white>5 s 1.0 BLUE PROGRESS"));
        assertFalse(started.contains("teleported"));
        // A second /spawn during the countdown is refused.
        assertTrue(run("Steve /spawn").endsWith("[Steve] chat: §cYou already have an active teleport!\n"));
        // wait 6 runs 120 ticks, more than the five-second countdown, so the teleport and
        // everything after it fall in this batch.
        String countdown = run("wait 6");
        // With 1 s of 5 left the bar shows 1/5 = 0.2; the teleport is followed at once by a
        // prefixed chat line, then the level-up sound and the bar is hidden.
        for (String shown : new String[]{"[Steve] chat: <gray>Teleporting to spawn in </gray><yellow>1</yellow>",
                "[Steve] actionbar: <gold>Spawn in 1 s", "[Steve] title: <#00c6ff>S", "| <gray>in </gray><white>1</white>",
                "[Steve] sound BLOCK_NOTE_BLOCK_HAT PLAYERS 1.0 1.0", "[Steve] bossbar progress: 0.2",
                "[Steve] teleported to world 40.0 70.0 40.0\n[Steve] chat: <dark_gray>[", "<#05afa4>n</#05afa4><dark_aqua>!",
                "[Steve] sound ENTITY_PLAYER_LEVELUP PLAYERS 1.0 1.0\n[Steve] bossbar hidden"}) {
            assertTrue(countdown.contains(shown), shown);
        }
        // The countdown announces 5 before 1, so it counts down, not up.
        assertTrue(countdown.indexOf("<yellow>5</yellow>") < countdown.indexOf("<yellow>1</yellow>"));
    }

    @Test
    void spawnRefusedOrAtOnce() throws Exception {
        start("teleport-delay: 5", "teleport-delay: 0");
        // Bob joins with no permissions, so /spawn is refused before the spawn point is checked.
        assertTrue(run("join Bob en_us", "Bob /spawn").contains("You do not have permission to do that."));
        // Steve has permission, but no point is set yet.
        assertTrue(run("join Steve en_us jwspawn.spawn jw.spawn.set", "Steve /spawn").contains("The spawn point is not set."));
        assertTrue(withSpawn("Steve /spawn").contains("[Steve] teleported to world 40.0 70.0 40.0"));
    }

    @Test
    void spawnOtherPlayer() throws Exception {
        start();
        run("join Alex en_us");
        // The lowercase name still reaches Alex, and both messages name him as Alex; even with the
        // five-second delay, sending another player teleports him in this batch with no wait line.
        String sent = withSpawn("Steve /spawn alex");
        assertTrue(sent.contains("[Alex] teleported to world 40.0 70.0 40.0"));
        assertTrue(sent.contains("[Steve] chat: " + PREFIX + "<green>Player </green><white>Alex </white>"));
        assertTrue(sent.contains("[Alex] chat: " + PREFIX + "<white>Steve </white><green>sent you to spawn."));
        // An unknown name is echoed back with the not-online message.
        assertTrue(run("Steve /spawn Nobody").contains("<white>Nobody </white><red>is not online."));
    }

    @Test
    void spawnAllAndDelete() throws Exception {
        start();
        run("join Alex en_us", "move Alex 5 5 5");
        String all = withSpawn("console spawn all");
        // Sending everyone also skips the countdown, moving both players at once.
        assertTrue(all.contains("[Alex] teleported to world 40.0 70.0 40.0") && all.contains("[Steve] teleported"));
        assertTrue(all.contains("[CONSOLE] chat: " + PREFIX + "<green>All players were sent to spawn."));
        assertTrue(run("Steve /jwspawn del").contains("Spawn point deleted."));
        assertTrue(run("Steve /spawn").contains("The spawn point is not set."));
        // Deletion is saved to the file as an empty world name.
        assertTrue(Files.readString(dir.resolve("jwSpawn/config.yml")).contains("world: ''"));
    }

    @Test
    void tabCompletesWhatPermissionsAllow() throws Exception {
        start();
        run("join Steve en_us jw.spawn.set jwspawn.tp", "join Sam en_us jwspawn.reload");
        // The trailing space gives an empty last argument, because ConsoleHost splits tab lines
        // with limit -1, so every suggestion Steve's permissions allow is listed: the set
        // subcommand and the online names.
        assertTrue(run("tab Steve /spawn ").contains("[Steve] tab: set Steve Sam\n"));
        // S still matches set, so the prefix match ignores case.
        assertTrue(run("tab Steve /spawn S").contains("[Steve] tab: set Steve Sam\n"));
        // st matches Steve but not set, so only the name is left.
        assertTrue(run("tab Steve /spawn st").contains("[Steve] tab: Steve\n"));
        // Sam holds only the reload permission, so /jwspawn offers just reload.
        assertTrue(run("tab Sam /jwspawn ").contains("[Sam] tab: reload\n"));
    }

    @Test
    void respawnAtSpawnUnlessBedIsKept() throws Exception {
        // Both edits keep override-bed in the search text, so only the enabled flag of the section
        // that holds it changes.
        start("enabled: false\n  override-bed: true", "enabled: true\n  override-bed: true");
        // With override-bed on, the bed at 5 64 5 is replaced by the set point.
        assertTrue(withSpawn("die Steve bed 5 64 5").contains("[Steve] respawned at world 40.0 70.0 40.0"));
        host.stop();
        start("enabled: false\n  override-bed: true", "enabled: true\n  override-bed: false");
        // With override-bed off, the bed location the host proposed is kept.
        assertTrue(withSpawn("die Steve bed 5 64 5").contains("[Steve] respawned at world 5.0 64.0 5.0"));
        // Without a bed the host proposes the server spawn, and the plugin puts the player at the
        // set point instead.
        assertTrue(run("die Steve").contains("[Steve] respawned at world 40.0 70.0 40.0"));
    }

    @Test
    void groupOverridesDelayAndBossBar() throws Exception {
        // BLUE becomes red in lowercase and YELLOW becomes the unknown plaid; the asserts show
        // lowercase is accepted and that Vip's bar then shows RED, the same colour as Steve's, not
        // YELLOW or BLUE.
        start("color: BLUE", "color: red", "color: YELLOW", "color: plaid");
        run("join Vip en_us jwspawn.spawn jwspawn.group.vip");
        // The vip permission gives a two-second delay and a notched bar.
        String vip = withSpawn("Vip /spawn", "wait 1");
        assertTrue(vip.contains("[Vip] bossbar shown: <aqua>Teleport to spawn: </aqua><white>2 s 1.0 RED NOTCHED_10"));
        // wait 1 plus wait 2 passes Vip's two seconds.
        assertTrue(run("wait 2").contains("[Vip] teleported"));
        // Steve, without the group, keeps five seconds and the plain PROGRESS style, but takes the
        // edited red colour.
        assertTrue(run("Steve /spawn").contains("5 s 1.0 RED PROGRESS"));
    }

    @Test
    void unknownNamesFallBack() throws Exception {
        // An unknown colour, style or sound falls back to BLUE, PROGRESS and BLOCK_NOTE_BLOCK_HAT,
        // the values these edits replaced.
        start("color: BLUE", "color: plaid", "style: SOLID", "style: wavy", "sound: BLOCK_NOTE_BLOCK_HAT", "sound: no_such_sound");
        String countdown = withSpawn("Steve /spawn", "wait 1");
        assertTrue(countdown.contains("5 s 1.0 BLUE PROGRESS"));
        assertTrue(countdown.contains("[Steve] sound BLOCK_NOTE_BLOCK_HAT"));
    }

    @Test
    void textsFollowLanguageSwitchesAndActionBar() throws Exception {
        // Messages for a missing permission are switched off, and every message is also sent to
        // the action bar.
        start("no-permission: true", "no-permission: false", "send-all-messages-to-actionbar: false", "send-all-messages-to-actionbar: true");
        run("join Ivan ru_ru jwspawn.spawn", "join Hans de_de jwspawn.spawn", "join Bob en_us");
        String texts = run("Ivan /spawn", "Hans /spawn", "Bob /spawn");
        // Ivan's ru_ru locale gets the Russian text.
        assertTrue(texts.contains("[Ivan] chat: " + PREFIX + "<red>Точка спавна не установлена."));
        assertTrue(texts.contains("[Ivan] actionbar: " + PREFIX + "<red>Точка спавна не установлена."));
        // Hans's de_de locale gets the English text.
        assertTrue(texts.contains("[Hans] chat: " + PREFIX + "<red>The spawn point is not set."));
        // Bob lacks permission and that message is switched off, so nothing at all is printed for
        // him.
        assertFalse(texts.contains("[Bob]"));
    }

    // Отсчёт Steve отменён с этим текстом, а Vip из группы без отмены доходит до спавна
    private void assertOnlySteveCancelled(String events, String reason) {
        // The bar is hidden right before the cancellation message.
        assertTrue(events.contains("[Steve] bossbar hidden\n[Steve] chat: " + PREFIX + "<red>Teleport cancelled: " + reason));
        assertFalse(events.contains("[Vip] bossbar hidden"));
        // wait 6 outlasts every countdown started, so a missing teleport for Steve means it was
        // cancelled, not still pending.
        String later = run("wait 6");
        assertFalse(later.contains("[Steve] teleported"));
        assertTrue(later.contains("[Vip] teleported"));
    }

    @Test
    void moveCancelsButNotForGroupWithoutIt() throws Exception {
        start();
        run("join Vip en_us jwspawn.spawn jwspawn.group.vip");
        withSpawn("Steve /spawn", "Vip /spawn", "wait 1");
        // Steve stays within block 40 70 40 and only turns his head, and the countdown goes on.
        assertFalse(run("move Steve 40.9 70.5 40.2 90 30").contains("cancelled"));
        // Moving to x 42 leaves the block and cancels Steve; Vip's move does not cancel his
        // countdown.
        String moved = run("move Steve 42 70 40", "move Vip 9 64 9");
        assertOnlySteveCancelled(moved, "you moved.");
    }

    @Test
    void damageCancelsButNotForGroupWithoutIt() throws Exception {
        // Only the cancel-on-damage key that is followed by a timer key is switched off; the
        // asserts show Steve is still cancelled while Vip is not.
        start("cancel-on-damage: true\n    timer", "cancel-on-damage: false\n    timer");
        run("join Vip en_us jwspawn.spawn jwspawn.group.vip");
        String damaged = withSpawn("Steve /spawn", "Vip /spawn", "wait 1", "damage Steve", "damage Vip");
        assertOnlySteveCancelled(damaged, "you took damage.");
    }

    @Test
    void reloadHidesBossBarAndTakesEdits() throws Exception {
        start();
        String reloaded = withSpawn("Steve /spawn", "wait 1", "console spawn reload");
        // A reload during a countdown hides the bar before the confirmation.
        assertTrue(reloaded.contains("[Steve] bossbar hidden\n[CONSOLE] chat: " + PREFIX + "<green>Configuration reloaded."));
        // The countdown dropped by the reload never teleports.
        assertFalse(run("wait 6").contains("teleported"));
        Path config = dir.resolve("jwSpawn/config.yml");
        // The file is edited on disk after start, so only a reload can pick up the zero delay.
        Files.writeString(config, Files.readString(config).replace("teleport-delay: 5", "teleport-delay: 0"));
        // Steve holds the reload permission from withSpawn; after the reload his /spawn teleports
        // at once.
        assertTrue(run("Steve /spawn reload", "Steve /spawn").contains("[Steve] teleported"));
    }
}
