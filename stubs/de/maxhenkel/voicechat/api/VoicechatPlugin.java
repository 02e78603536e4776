/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls: a voice chat plug-in. */
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;

public interface VoicechatPlugin {
    String getPluginId();
    void registerEvents(EventRegistration registration);
}
