/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls: a player disconnected from the voice chat. */
package de.maxhenkel.voicechat.api.events;

import java.util.UUID;

public class PlayerDisconnectedEvent {
    private final UUID player;

    public PlayerDisconnectedEvent(UUID player) { this.player = player; }

    public UUID getPlayerUuid() { return player; }
}
