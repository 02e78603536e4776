/*
 * Bridges the voice chat server to script syntax. The syntax calls the Voice methods, which record
 * mutes, deafness and per-player distance limits in concurrent sets and a map, or change groups
 * through the voice API once its server has started. The voice packet handlers read that shared
 * state to cancel packets for muted speakers and deafened listeners, and to widen or cap how far a
 * speaker is heard. Connection and group events become script events, which fire schedules onto
 * the main server thread. The api field stays null until the voice server reports that it has
 * started.
 */
package dev.zenlenix.voice;

import de.maxhenkel.voicechat.api.BukkitVoicechatService;
import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EntitySoundPacketEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.JoinGroupEvent;
import de.maxhenkel.voicechat.api.events.LeaveGroupEvent;
import de.maxhenkel.voicechat.api.events.LocationalSoundPacketEvent;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.PlayerConnectedEvent;
import de.maxhenkel.voicechat.api.events.PlayerDisconnectedEvent;
import de.maxhenkel.voicechat.api.events.StaticSoundPacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.packets.EntitySoundPacket;

import dev.zenlenix.api.ZenleNixAPI;
import dev.zenlenix.runtime.ExecutionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * HyperVoice — Simple Voice Chat for ZenleNix: groups, mutes, deafening, voice distance
 * and voice events.
 */
public final class HyperVoicePlugin extends JavaPlugin implements VoiceSyntax.Voice, VoicechatPlugin {

    /** Players whose microphone packets are dropped. */
    private final Set<UUID> muted = ConcurrentHashMap.newKeySet();

    /** Set once the voice chat server has started; read from several threads. */
    private volatile VoicechatServerApi api;

    /** Whether the syntax was registered with ZenleNix. */
    private boolean registered;

    /**
     * Simple Voice Chat must be loadable and ZenleNix new enough before anything registers. On
     * either failure the plugin disables itself and returns early, so registration with the voice
     * service never happens.
     */
    @Override public void onEnable() {
        BukkitVoicechatService service;
        // The lookup is wrapped because the voice chat API classes can fail to link when that
        // plugin is absent, and a LinkageError then counts the same as no service.
        try { service = getServer().getServicesManager().load(BukkitVoicechatService.class); }
        catch (RuntimeException | LinkageError ex) { service = null; }
        if (service == null) {
            getLogger().severe("HyperVoice needs Simple Voice Chat, which is not running. Install it and restart.");
            // Returning here means neither the syntax nor the voice listener gets registered.
            Bukkit.getPluginManager().disablePlugin(this); return;
        }

        // Probe for the fire method an older ZenleNix does not have.
        try {
            // This reflection call exists only to fail early. Without it, an older ZenleNix
            // would first break at the first event fire, with a NoSuchMethodError on the scheduler
            // thread.
            ZenleNixAPI.class.getMethod("fire", String.class, String.class,
                Map.class, UUID.class);
            VoiceSyntax.register(this);
            // This is set only after register returns, so onDisable unregisters only syntax that
            // was actually added.
            registered = true;
        } catch (ReflectiveOperationException | LinkageError ex) {
            getLogger().severe("HyperVoice needs ZenleNix 1.7.4 or newer. Update ZenleNix and restart.");
            Bukkit.getPluginManager().disablePlugin(this); return;
        }
        // Registering with the voice service comes last, and api stays null until
        // VoicechatServerStartedEvent arrives, so until then statements that need it log notReady
        // or do nothing.
        service.registerPlugin(this);
        getLogger().info("Scripts can now use 'add player to voice group', 'mute voice of player' and 'on voice connect'.");
    }

    @Override public void onDisable() {
        if (registered) ZenleNixAPI.unregister(VoiceSyntax.ADDON);
        // With api cleared, the lookups return null and further skips its work.
        api = null;
    }

    @Override public String getPluginId() { return "hypervoice"; }

    @Override public void registerEvents(EventRegistration registration) {
        // The handlers read this field from other threads, so it is volatile so that they see the
        // value written here.
        registration.registerEvent(VoicechatServerStartedEvent.class, e -> api = e.getVoicechat());

        // Muting cancels the speaker's packet; otherwise the voice may be carried further.
        registration.registerEvent(MicrophonePacketEvent.class, e -> {
            VoicechatConnection sender = e.getSenderConnection();
            // The mute check runs before further, so a muted speaker gets no widened copies
            // either.
            if (sender != null && muted.contains(sender.getPlayer().getUuid())) { e.cancel(); return; }
            further(e, sender);
        });

        // Deafened receivers get nothing; entity sounds also respect the sender's distance limit.
        registration.registerEvent(EntitySoundPacketEvent.class, e -> {
            // A deafened receiver is dropped outright, and otherwise the packet is also dropped
            // when the receiver is beyond the sender's own limit. For example, with a limit of 10,
            // a receiver 12 blocks away is cut off.
            if (unheard(e.getReceiverConnection()) || tooFar(e.getSenderConnection(), e.getReceiverConnection())) e.cancel();
        });
        // Locational and static sounds check only deafness, because no sender distance limit
        // applies to them.
        registration.registerEvent(LocationalSoundPacketEvent.class,
            e -> { if (unheard(e.getReceiverConnection())) e.cancel(); });
        registration.registerEvent(StaticSoundPacketEvent.class,
            e -> { if (unheard(e.getReceiverConnection())) e.cancel(); });

        // Connect and disconnect fire with no match value and no group local.
        registration.registerEvent(PlayerConnectedEvent.class,
            e -> fire("voice connect", null, e.getConnection().getPlayer().getUuid(), null));
        registration.registerEvent(PlayerDisconnectedEvent.class,
            e -> fire("voice disconnect", null, e.getPlayerUuid(), null));

        // The group name is the match value and is also passed to the script.
        registration.registerEvent(JoinGroupEvent.class,
            e -> grouped("voice group join", e.getGroup(), e.getConnection()));
        registration.registerEvent(LeaveGroupEvent.class,
            e -> grouped("voice group leave", e.getGroup(), e.getConnection()));
    }

    private void grouped(String event, Group group, VoicechatConnection who) {
        // A null connection leaves no player to fire for, so nothing fires.
        if (who == null) return;
        String name = group == null ? "" : group.getName();
        // The lower-cased name makes matching ignore case, while the script gets the original
        // spelling. For example, "Team A" matches as "team a" and the local is "Team A". A missing
        // group gives an empty name.
        fire(event, name.toLowerCase(Locale.ROOT), who.getPlayer().getUuid(), name);
    }

    /** Fires a script event on the main thread, with the group name as a local when there is one. */
    private void fire(String event, String value, UUID player, String group) {
        // Bukkit refuses to schedule tasks for a disabled plugin, so events that arrive after
        // disable are dropped here.
        if (!isEnabled()) return;
        // runTask moves the script call onto the main server thread on a later tick, whatever
        // thread the voice event came in on.
        Bukkit.getScheduler().runTask(this, () -> {
            Map<String, Object> vars = new HashMap<>();
            if (group != null) vars.put("group", group);
            ZenleNixAPI.fire(event, value, vars, player);
        });
    }

    //==================================================================================
    // Lookups

    private static Player online(ExecutionContext ctx, Object name) {
        // With no name, the script's own player is used if it is a Player. Otherwise the exact
        // name is looked up among online players, which gives null for offline or unknown names.
        return name == null
            ? (ctx.player instanceof Player ? (Player) ctx.player : null)
            : Bukkit.getPlayerExact(String.valueOf(name));
    }

    private VoicechatConnection connection(Player player) {
        // api is read once into a local so that it cannot turn null between the check and the use.
        VoicechatServerApi a = api;
        return a == null || player == null ? null : a.getConnectionOf(player.getUniqueId());
    }

    private Group group(String name) {
        VoicechatServerApi a = api;
        if (a == null || name == null) return null;
        // Names are compared ignoring case, against the trimmed request. The first match wins if
        // several groups share a name.
        for (Group g : a.getGroups()) if (g.getName().equalsIgnoreCase(name.trim())) return g;
        return null;
    }

    private void notReady(ExecutionContext ctx) {
        getLogger().warning(ctx.script + ":" + ctx.line + " the voice chat has not started yet");
    }

    //==================================================================================
    // Who cannot hear whom

    private final Set<UUID> deafened = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Double> distances = new ConcurrentHashMap<>();

    private boolean unheard(VoicechatConnection receiver) {
        // The isEmpty test skips the lookup in the usual case where nobody is deafened.
        return receiver != null && !deafened.isEmpty() && deafened.contains(receiver.getPlayer().getUuid());
    }

    private static double apart(Position a, Position b) {
        double dx = a.getX() - b.getX(), dy = a.getY() - b.getY(), dz = a.getZ() - b.getZ();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Whether the receiver is beyond the sender's own distance limit. */
    private boolean tooFar(VoicechatConnection sender, VoicechatConnection receiver) {
        if (sender == null || receiver == null || distances.isEmpty()) return false;
        Double reach = distances.get(sender.getPlayer().getUuid());
        // A sender with no limit of their own is never cut off.
        if (reach == null) return false;
        return apart(sender.getPlayer().getPosition(), receiver.getPlayer().getPosition()) > reach;
    }

    /**
     * Carries a sender's voice beyond the usual distance, up to their own limit, by sending
     * an entity sound packet to each listener in that band.
     */
    private void further(MicrophonePacketEvent e, VoicechatConnection sender) {
        VoicechatServerApi a = api;
        // Group speakers, and any speaker before the server has started, are left to the normal
        // routing.
        if (sender == null || a == null || distances.isEmpty() || sender.isInGroup()) return;
        Double reach = distances.get(sender.getPlayer().getUuid());
        if (reach == null) return;

        double usual = a.getVoiceChatDistance();
        // Only a limit above the normal distance needs extra packets; a lower limit is enforced by
        // tooFar instead. With a normal distance of 48 and a limit of 100, listeners 48 to 100
        // blocks away get copies.
        if (reach <= usual) return;
        // Whispered packets keep their normal short range.
        if (e.getPacket().isWhispering()) return;

        // If anything fails partway, the remaining copies are skipped, and copies already sent
        // stay sent.
        try {
            Position from = sender.getPlayer().getPosition();
            // One packet serves every listener. It is tied to the sender's entity so it plays from
            // their position, with the sender's limit as its audible distance.
            EntitySoundPacket packet = e.getPacket().entitySoundPacketBuilder()
                .entityUuid(sender.getPlayer().getUuid()).distance(reach.floatValue()).build();
            for (ServerPlayer near : a.getPlayersInRange(sender.getPlayer().getServerLevel(), from, reach)) {
                if (near.getUuid().equals(sender.getPlayer().getUuid())) continue;
                // Listeners within the normal distance already get the original packet, so
                // skipping them avoids a double voice.
                if (apart(from, near.getPosition()) <= usual) continue; //already hears it
                if (deafened.contains(near.getUuid())) continue;
                VoicechatConnection listener = a.getConnectionOf(near.getUuid());
                // Only listeners who are connected and have voice enabled get the copy.
                if (listener == null || !listener.isConnected() || listener.isDisabled()) continue;
                a.sendEntitySoundPacketTo(listener, packet);
            }
        } catch (RuntimeException | LinkageError ignored) {
            // The original packet still goes out as usual.
        }
    }

    @Override public void deafen(ExecutionContext ctx, Object who, boolean deaf) {
        Player p = online(ctx, who); if (p == null) return;
        // Entries are keyed by UUID and stay until undeafened, even across a reconnect.
        if (deaf) deafened.add(p.getUniqueId()); else deafened.remove(p.getUniqueId());
    }

    @Override public void distance(ExecutionContext ctx, Object who, double blocks) {
        Player p = online(ctx, who); if (p == null) return;
        // Zero or less removes the limit, which is how reset works. A positive value is capped at
        // 512, so 600 is stored as 512.
        if (blocks <= 0) distances.remove(p.getUniqueId());
        else distances.put(p.getUniqueId(), Math.min(blocks, 512));
    }

    //==================================================================================
    // Asked

    @Override public Object ask(ExecutionContext ctx, String what, Object subject) {
        VoicechatServerApi a = api;
        if (what.equals("groups")) {
            List<Object> names = new ArrayList<>();
            // Before the server starts, this is an empty list.
            if (a != null) for (Group g : a.getGroups()) names.add(g.getName());
            return names;
        }
        if (what.equals("members")) {
            List<Object> names = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                VoicechatConnection c = connection(p);
                Group g = c == null ? null : c.getGroup();
                // The subject is trimmed and compared ignoring case. A null subject becomes the
                // text "null".
                if (g != null && g.getName().equalsIgnoreCase(String.valueOf(subject).trim())) names.add(p.getName());
            }
            return names;
        }

        // The remaining queries take a player; a null subject means the script's own player.
        Player player = online(ctx, subject);
        if (what.equals("muted")) return player != null && muted.contains(player.getUniqueId());
        if (what.equals("deafened")) return player != null && deafened.contains(player.getUniqueId());
        if (what.equals("distance")) {
            Double reach = player == null ? null : distances.get(player.getUniqueId());
            // The player's own limit wins. Otherwise the server's normal distance is returned, or
            // null before the server starts.
            return reach != null ? reach : (a == null ? null : a.getVoiceChatDistance());
        }

        VoicechatConnection c = connection(player);
        // An offline player, or one with no voice connection, reads as false.
        if (what.equals("connected")) return c != null && c.isConnected();
        if (what.equals("disabled")) return c != null && c.isDisabled();

        // Otherwise the player's group name, or null when they are in none.
        Group g = c == null ? null : c.getGroup();
        return g == null ? null : g.getName();
    }

    //==================================================================================
    // Asked of us

    private Group make(String name, String password, boolean hidden, String kind) {
        // The api field is used without a null check, so callers must make sure the server has
        // started. Groups are persistent; "open" or "isolated" picks that type, and any other kind
        // is normal.
        Group.Builder b = api.groupBuilder()
            .setName(name.trim()).setPersistent(true).setHidden(hidden)
            .setType(kind.equals("open") ? Group.Type.OPEN
                   : kind.equals("isolated") ? Group.Type.ISOLATED : Group.Type.NORMAL);
        // An empty password counts as none.
        if (password != null && !password.isEmpty()) b.setPassword(password);
        return b.build();
    }

    @Override public void create(ExecutionContext ctx, String name, String password, boolean hidden, String kind) {
        if (api == null) { notReady(ctx); return; }
        // A name taken already, compared ignoring case, leaves that group unchanged. A blank name
        // is ignored.
        if (group(name) != null || name.trim().isEmpty()) return;
        make(name, password, hidden, kind);
    }

    @Override public void delete(ExecutionContext ctx, String name) {
        // An unknown name, or a server that has not started, gives a null group and makes this a
        // no-op.
        Group g = group(name); if (g == null) return;
        // Take everyone out of the group before removing it.
        for (Player p : Bukkit.getOnlinePlayers()) {
            VoicechatConnection c = connection(p);
            Group theirs = c == null ? null : c.getGroup();
            // Groups are compared by id, so a member counts only if they are in this exact group.
            if (theirs != null && theirs.getId().equals(g.getId())) c.setGroup(null);
        }
        api.removeGroup(g.getId());
    }

    @Override public void move(ExecutionContext ctx, Object who, String name) {
        if (api == null) { notReady(ctx); return; }
        // An offline player, or one with no voice connection, is ignored.
        VoicechatConnection c = connection(online(ctx, who)); if (c == null) return;
        // The remove statement passes null, which takes the player out of whatever group they are
        // in.
        if (name == null) { c.setGroup(null); return; }
        // Adding someone to a group that does not exist yet creates it.
        Group g = group(name);
        // A blank name neither creates nor joins a group.
        if (g == null && !name.trim().isEmpty()) g = make(name, null, false, "normal");
        if (g != null) c.setGroup(g);
    }

    @Override public void mute(ExecutionContext ctx, Object who, boolean mute) {
        Player p = online(ctx, who); if (p == null) return;
        if (mute) muted.add(p.getUniqueId()); else muted.remove(p.getUniqueId());
    }
}
