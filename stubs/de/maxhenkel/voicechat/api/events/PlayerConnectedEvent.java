/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls: a player connected to the voice chat. */
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;

public class PlayerConnectedEvent {
    private final VoicechatConnection connection;

    public PlayerConnectedEvent(VoicechatConnection connection) { this.connection = connection; }

    public VoicechatConnection getConnection() { return connection; }
}
