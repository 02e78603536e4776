/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls: a voice heard from a fixed spot is about to reach a receiver. */
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;

public class LocationalSoundPacketEvent extends PacketEvent {
    public LocationalSoundPacketEvent(VoicechatConnection receiver) { super(null, receiver); }

    public VoicechatConnection getReceiverConnection() { return receiver; }
}
