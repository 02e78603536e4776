/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls: the voice chat server has started. */
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatServerApi;

public class VoicechatServerStartedEvent {
    private final VoicechatServerApi api;

    public VoicechatServerStartedEvent(VoicechatServerApi api) { this.api = api; }

    public VoicechatServerApi getVoicechat() { return api; }
}
