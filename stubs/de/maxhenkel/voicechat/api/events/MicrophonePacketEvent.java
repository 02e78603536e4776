/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls: a player's microphone sent a packet. */
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

public class MicrophonePacketEvent extends PacketEvent {
    private final MicrophonePacket packet;

    public MicrophonePacketEvent(VoicechatConnection sender, MicrophonePacket packet) { super(sender, null); this.packet = packet; }

    public VoicechatConnection getSenderConnection() { return sender; }
    public MicrophonePacket getPacket() { return packet; }
}
