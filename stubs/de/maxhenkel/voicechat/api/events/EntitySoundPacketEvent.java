/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls: a voice heard from a player's spot is about to reach a receiver. */
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;

public class EntitySoundPacketEvent extends PacketEvent {
    public EntitySoundPacketEvent(VoicechatConnection sender, VoicechatConnection receiver) { super(sender, receiver); }

    public VoicechatConnection getSenderConnection() { return sender; }
    public VoicechatConnection getReceiverConnection() { return receiver; }
}
