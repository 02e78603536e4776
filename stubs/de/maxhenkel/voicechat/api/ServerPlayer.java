/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls: a player as the voice chat sees one. */
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public class ServerPlayer {
    private final UUID uuid;
    private final Object level;
    private Position position;

    ServerPlayer(UUID uuid, Object level, Position position) { this.uuid = uuid; this.level = level; this.position = position; }

    public UUID getUuid() { return uuid; }
    public Object getServerLevel() { return level; }
    public Position getPosition() { return position; }
    public void setPosition(Position to) { position = to; }
}
