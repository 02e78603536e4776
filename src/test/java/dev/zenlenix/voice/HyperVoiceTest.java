/*
 * Drives the HyperVoice plug-in through a real enable and disable: each test starts it on a fresh
 * Bukkit server with a voice chat service registered, then sends ZenleNix script lines through run
 * and checks their text results, the log and who hears a player speak. The captured root-logger
 * lines, the voice server and the enabled plug-in are the state the tests read. The voice service
 * has to be registered before the plug-in is enabled, and disabling afterwards removes the
 * plug-in's script rules and the log handler so they do not carry into the next test. Players join
 * through join, so they exist both on the Bukkit server and in the voice chat.
 */
package dev.zenlenix.voice;

import static org.junit.jupiter.api.Assertions.*;

import de.maxhenkel.voicechat.api.BukkitVoicechatService;
import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.VoicechatServerApi;

import dev.zenlenix.api.ZenleNixAPI;
import dev.zenlenix.runtime.ExecutionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The plug-in as the start joins it: enabled by the Bukkit stand-in, scripts and voice through theirs. */
class HyperVoiceTest {
    /**
     * Every record that reaches the root logger is kept as "LEVEL message", so tests can match
     * plug-in lines and fired script events exactly.
     */
    final List<String> log = new ArrayList<>();
    final Handler capture = new Handler() {
        @Override public void publish(LogRecord r) { log.add(r.getLevel() + " " + r.getMessage()); }
        @Override public void flush() {}
        @Override public void close() {}
    };
    /**
     * JUnit makes a new test instance for each test, so each test gets its own voice server. No
     * started event is fired until a test calls voice.start(), which lets tests check the
     * behaviour before the voice chat is up.
     */
    final VoicechatServerApi voice = new VoicechatServerApi();
    /**
     * Set by enable and used by disable, so a test that loads the plug-in again must replace it
     * here.
     */
    JavaPlugin plugin;

    /**
     * The service is registered before enablePlugin because, as
     * startWithoutVoiceChatDisablesItself shows, the plug-in turns itself off when it finds no
     * voice chat.
     */
    @BeforeEach void enable() throws Exception {
        Logger.getLogger("").addHandler(capture);
        Bukkit.setServer(new Server());
        Bukkit.getServer().getServicesManager().register(BukkitVoicechatService.class, new BukkitVoicechatService(voice));
        plugin = Bukkit.getPluginManager().loadPlugin("plugin.yml");
        Bukkit.getPluginManager().enablePlugin(plugin);
    }

    /**
     * The root logger is shared by the whole JVM, so the handler has to come off; otherwise each
     * later test would also log into this list.
     */
    @AfterEach void disable() {
        Bukkit.getPluginManager().disablePlugin(plugin);
        Logger.getLogger("").removeHandler(capture);
    }

    /**
     * All players stand at y 64 and z 0 in the same level, so the distance between two of them is
     * the difference of their x values. For example, bob at 30 is 30 blocks from alice at 0.
     */
    Player join(String name, double x) {
        Player p = Bukkit.getServer().join(name);
        voice.connect(p.getUniqueId(), "world", new Position(x, 64, 0));
        return p;
    }

    /**
     * Every message the script layer raises begins with this script and line, as in "test.zx:7
     * ...".
     */
    String run(Player p, String line) { return ZenleNixAPI.run(new ExecutionContext(p, "test.zx", 7), line); }

    /** Who hears the player speak, in order of name, with the distance of a voice carried further. */
    String hears(Player p, boolean whispering) {
        // A null distance means the usual route; a number means the voice was sent on with that
        // distance, so 200f shows as "carol@200".
        List<String> heard = new ArrayList<>();
        voice.speak(p.getUniqueId(), whispering).forEach((who, distance) ->
            heard.add(Bukkit.getServer().getPlayer(who).getName() + (distance == null ? "" : "@" + distance.intValue())));
        // A null comparator sorts the strings in natural order, so the text does not depend on the
        // order in which players connected.
        heard.sort(null);
        return String.join(" ", heard);
    }

    @Test void startRegistersTheSyntaxAndDisablingDropsIt() {
        assertTrue(plugin.isEnabled());
        assertTrue(log.contains("INFO Scripts can now use 'add player to voice group', 'mute voice of player' and 'on voice connect'."));
        assertEquals("[]", run(null, "voice groups"));
        // Once the plug-in is disabled its rules are gone, so the same line no longer parses.
        Bukkit.getPluginManager().disablePlugin(plugin);
        assertThrows(IllegalArgumentException.class, () -> run(null, "voice groups"));
    }

    @Test void startWithoutVoiceChatDisablesItself() throws Exception {
        // Undoes the start from enable, then starts again on a new server with no voice chat
        // service. The handler is added again because disable removed it.
        disable();
        log.clear();
        Logger.getLogger("").addHandler(capture);
        Bukkit.setServer(new Server());
        plugin = Bukkit.getPluginManager().loadPlugin("plugin.yml");
        Bukkit.getPluginManager().enablePlugin(plugin);
        assertFalse(plugin.isEnabled());
        // The log holds exactly this one line, so nothing else was logged while the start failed.
        assertEquals(List.of("SEVERE HyperVoice needs Simple Voice Chat, which is not running. Install it and restart."), log);
        assertThrows(IllegalArgumentException.class, () -> run(null, "voice groups"));
    }

    @Test void createIgnoresBlankAndExistingNames() {
        voice.start();
        run(null, "create voice group \"Team\" with password \"secret\" hidden isolated open");
        // Names are compared ignoring case, so "TEAM" makes no second group, and a blank name
        // makes no group.
        run(null, "create voice group \"TEAM\"");
        run(null, "create voice group \"  \"");
        assertEquals("[Team]", run(null, "voice groups"));
    }

    @Test void createWarnsBeforeTheVoiceChatStartsAndRefusesUnknownOptions() {
        // Before voice.start() the line only warns, and the last check shows no group was made,
        // even after the start.
        run(null, "create voice group \"Team\"");
        assertTrue(log.contains("WARNING test.zx:7 the voice chat has not started yet"));
        IllegalArgumentException ex = assertThrows(IllegalArgumentException.class,
            () -> run(null, "create voice group \"Team\" hidden loud"));
        assertEquals("test.zx:7 After the group's name comes 'with password \"...\"', 'hidden', 'open' or 'isolated'", ex.getMessage());
        voice.start();
        assertEquals("[]", run(null, "voice groups"));
    }

    @Test void deleteTakesTheMembersOutFirst() {
        voice.start();
        Player alice = join("alice", 0);
        run(alice, "add player to voice group \"Team\"");
        // The name is matched ignoring case, and alice leaves the group both in the script's view
        // and on her voice connection.
        run(null, "delete voice group \"team\"");
        assertEquals("[]", run(null, "voice groups"));
        assertEquals("null", run(null, "voice group of \"alice\""));
        assertFalse(voice.getConnectionOf(alice.getUniqueId()).isInGroup());
    }

    @Test void addMakesAMissingGroupAndRemoveLeavesIt() {
        voice.start();
        Player alice = join("alice", 0);
        join("bob", 10);
        // The first add creates Team; bob's "team" then finds that same group.
        run(alice, "add player to voice group \"Team\"");
        run(null, "add \"bob\" to voice group \"team\"");
        assertEquals("[Team]", run(null, "voice groups"));
        assertEquals("[alice, bob]", run(null, "players in voice group \"TEAM\""));
        // Removing alice leaves the group standing, with bob still in it.
        run(alice, "remove player from voice group");
        assertEquals("null", run(alice, "voice group of player"));
        assertEquals("Team", run(null, "voice group of \"bob\""));
        assertEquals("[Team]", run(null, "voice groups"));
    }

    @Test void mutedVoiceReachesNobody() {
        voice.start();
        Player alice = join("alice", 0), bob = join("bob", 10);
        // Muting stops only alice's own voice: bob is still heard by her.
        run(null, "mute voice of \"alice\"");
        assertEquals("true", run(null, "voice muted \"alice\""));
        assertEquals("", hears(alice, false));
        assertEquals("alice", hears(bob, false));
        run(alice, "unmute voice of player");
        assertEquals("bob", hears(alice, false));
    }

    @Test void deafenedPlayerHearsNobodyNearOrInAGroup() {
        voice.start();
        Player alice = join("alice", 0), bob = join("bob", 10);
        // Deafening bob stops him hearing alice both nearby and, once both have joined Team,
        // inside the group.
        run(bob, "deafen player");
        assertEquals("true", run(null, "voice deafened \"bob\""));
        assertEquals("", hears(alice, false));
        run(alice, "add player to voice group \"Team\"");
        run(bob, "add player to voice group \"Team\"");
        assertEquals("", hears(alice, false));
        run(null, "undeafen \"bob\"");
        assertEquals("bob", hears(alice, false));
        // With no player or name after it, "deafen" matches no rule.
        assertEquals("test.zx:7 No add-on understands this line",
            assertThrows(IllegalArgumentException.class, () -> run(null, "deafen")).getMessage());
    }

    @Test void distanceCarriesTheVoiceFurther() {
        voice.start();
        Player alice = join("alice", 0);
        join("bob", 30);
        join("carol", 100);
        join("dave", 300);
        // With alice's distance at 200, bob at 30 is within the usual 48 and hears her the usual
        // way, carol at 100 hears only the carried voice, and dave at 300 hears nothing.
        run(alice, "set voice distance of player to 200");
        assertEquals("200", run(null, "voice distance of \"alice\""));
        assertEquals("bob carol@200", hears(alice, false));
        // A whisper is not carried further, so only bob hears it.
        assertEquals("bob", hears(alice, true));
        // In a group her voice goes only to the other members, and Team has none.
        run(alice, "add player to voice group \"Team\"");
        assertEquals("", hears(alice, false));
    }

    @Test void distanceBelowTheUsualTrimsAndIsCappedAndReset() {
        voice.start();
        Player alice = join("alice", 0);
        join("bob", 10);
        join("carol", 30);
        // A distance under 48 trims the usual range: bob at 10 still hears, but carol at 30 does
        // not, though she is within 48.
        run(alice, "set voice distance of player to 20");
        assertEquals("bob", hears(alice, false));
        // 1000 is capped to 512, and 0 falls back to the usual 48.
        run(alice, "set voice distance of player to 1000");
        assertEquals("512", run(alice, "voice distance of player"));
        run(alice, "set voice distance of player to 0");
        assertEquals("48", run(alice, "voice distance of player"));
        run(alice, "set voice distance of player to 20");
        // Resetting restores the usual 48 blocks, so carol at 30 hears again.
        run(alice, "reset voice distance of player");
        assertEquals("bob carol", hears(alice, false));
    }

    @Test void askAnswersEachQuestion() {
        Player alice = join("alice", 0);
        assertEquals("[]", run(null, "voice groups"));
        // Before the voice chat starts, the plug-in does not know alice even though her connection
        // exists: she has no distance and counts as not connected.
        assertEquals("null", run(alice, "voice distance of player"));
        assertEquals("false", run(alice, "voice connected player"));
        voice.start();
        assertEquals("true", run(alice, "voice connected player"));
        assertEquals("false", run(alice, "voice disabled player"));
        // The disabled flag is read from the connection itself, which the test sets directly here.
        voice.getConnectionOf(alice.getUniqueId()).setDisabled(true);
        assertEquals("true", run(null, "voice disabled \"alice\""));
        assertEquals("false", run(null, "voice deafened \"alice\""));
        assertEquals("48", run(null, "voice distance of \"alice\""));
        voice.disconnect(alice.getUniqueId());
        assertEquals("false", run(alice, "voice connected player"));
        // A group that does not exist gives an empty list rather than an error.
        assertEquals("[]", run(null, "players in voice group \"Team\""));
    }

    @Test void eventsReachZenleNixOnTheMainThread() {
        voice.start();
        log.clear();
        Player alice = join("alice", 0);
        run(alice, "add player to voice group \"Team\"");
        run(alice, "remove player from voice group");
        voice.disconnect(alice.getUniqueId());
        // Nothing is logged while the voice events happen; the script events fire only on the next
        // scheduler tick, that is, on the main thread.
        assertEquals(List.of(), log);
        Bukkit.getScheduler().tick();
        // Group events carry the group's name in lower case as the event value, and as it was
        // typed in the group variable.
        assertEquals(List.of("INFO on voice connect for alice",
            "INFO on voice group join \"team\" for alice with {group=Team}",
            "INFO on voice group leave \"team\" for alice with {group=Team}",
            "INFO on voice disconnect for alice"), log);
    }
}
