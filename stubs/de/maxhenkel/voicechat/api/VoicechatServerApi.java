/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls:
 * the voice chat server, with connections, groups and the routing of microphone packets. It carries no
 * sound: speaking tells who would have heard it. */
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EntitySoundPacketEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.PlayerConnectedEvent;
import de.maxhenkel.voicechat.api.events.PlayerDisconnectedEvent;
import de.maxhenkel.voicechat.api.events.StaticSoundPacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.packets.EntitySoundPacket;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VoicechatServerApi {
    final EventRegistration events = new EventRegistration();
    private final Map<UUID, VoicechatConnection> connections = new LinkedHashMap<>();
    private final List<Group> groups = new ArrayList<>();
    /** Who heard the packet being routed, with the distance of a packet sent through the API. */
    private Map<UUID, Float> heard;

    public void start() { events.post(new VoicechatServerStartedEvent(this)); }

    public VoicechatConnection connect(UUID player, Object level, Position at) {
        VoicechatConnection connection = new VoicechatConnection(this, new ServerPlayer(player, level, at));
        connections.put(player, connection);
        events.post(new PlayerConnectedEvent(connection));
        return connection;
    }

    public void disconnect(UUID player) {
        VoicechatConnection connection = connections.remove(player);
        if (connection == null) return;
        connection.connected = false;
        events.post(new PlayerDisconnectedEvent(player));
    }

    public VoicechatConnection getConnectionOf(UUID player) { return connections.get(player); }
    public Collection<Group> getGroups() { return List.copyOf(groups); }
    public Group.Builder groupBuilder() { return new Group.Builder(groups::add); }
    public void removeGroup(UUID id) { groups.removeIf(g -> g.getId().equals(id)); }
    /**
     * Fixed at 48 here; Simple Voice Chat returns the distance set in its server configuration.
     */
    public double getVoiceChatDistance() { return 48; }

    public Collection<ServerPlayer> getPlayersInRange(Object level, Position at, double range) {
        List<ServerPlayer> near = new ArrayList<>();
        for (VoicechatConnection c : connections.values()) {
            Position p = c.getPlayer().getPosition();
            double dx = p.getX() - at.getX(), dy = p.getY() - at.getY(), dz = p.getZ() - at.getZ();
            if (c.getPlayer().getServerLevel().equals(level) && dx * dx + dy * dy + dz * dz <= range * range) near.add(c.getPlayer());
        }
        return near;
    }

    /**
     * Sends no sound: it only records the receiver in the map of the speak call under way, so it
     * works only from a handler that runs during speak.
     */
    public void sendEntitySoundPacketTo(VoicechatConnection to, EntitySoundPacket packet) {
        deliver(connections.get(packet.getEntityUuid()), to, packet.getDistance());
    }

    /**
     * The player's microphone sends one packet: to the other members of their group, else to the
     * enabled players near them. Gives back who heard it.
     */
    public Map<UUID, Float> speak(UUID player, boolean whispering) {
        heard = new LinkedHashMap<>();
        VoicechatConnection from = connections.get(player);
        if (from == null || events.post(new MicrophonePacketEvent(from, new MicrophonePacket(whispering))).isCancelled()) return heard;
        if (from.isInGroup()) {
            for (VoicechatConnection to : connections.values())
                if (to != from && to.getGroup() == from.getGroup() && !events.post(new StaticSoundPacketEvent(to)).isCancelled())
                    heard.put(to.getPlayer().getUuid(), null);
        } else {
            // The range is the same whether or not the packet is a whisper, unlike Simple Voice
            // Chat, which shortens a whisper's range; here only a handler can act on the whisper
            // flag.
            for (ServerPlayer near : getPlayersInRange(from.getPlayer().getServerLevel(), from.getPlayer().getPosition(), getVoiceChatDistance())) {
                VoicechatConnection to = connections.get(near.getUuid());
                if (to != from && !to.isDisabled()) deliver(from, to, null);
            }
        }
        return heard;
    }

    private void deliver(VoicechatConnection from, VoicechatConnection to, Float distance) {
        if (!events.post(new EntitySoundPacketEvent(from, to)).isCancelled()) heard.put(to.getPlayer().getUuid(), distance);
    }
}
