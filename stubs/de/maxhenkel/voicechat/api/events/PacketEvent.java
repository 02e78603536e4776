/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls: a packet's event, which a handler may cancel. */
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;

public abstract class PacketEvent {
    protected final VoicechatConnection sender, receiver;
    private boolean cancelled;

    protected PacketEvent(VoicechatConnection sender, VoicechatConnection receiver) { this.sender = sender; this.receiver = receiver; }

    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}
