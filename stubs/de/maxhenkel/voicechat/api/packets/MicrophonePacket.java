/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls: one packet from a player's microphone, without its sound. */
package de.maxhenkel.voicechat.api.packets;

public class MicrophonePacket {
    private final boolean whispering;

    public MicrophonePacket(boolean whispering) { this.whispering = whispering; }

    public boolean isWhispering() { return whispering; }
    public EntitySoundPacket.Builder entitySoundPacketBuilder() { return new EntitySoundPacket.Builder(); }
}
