/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls: a voice heard from nowhere, as in a group, is about to reach a receiver. */
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;

public class StaticSoundPacketEvent extends PacketEvent {
    public StaticSoundPacketEvent(VoicechatConnection receiver) { super(null, receiver); }

    public VoicechatConnection getReceiverConnection() { return receiver; }
}
