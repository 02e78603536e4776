/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls: the service that voice chat plug-ins register with. */
package de.maxhenkel.voicechat.api;

public class BukkitVoicechatService {
    private final VoicechatServerApi server;

    public BukkitVoicechatService(VoicechatServerApi server) { this.server = server; }

    public void registerPlugin(VoicechatPlugin plugin) { plugin.registerEvents(server.events); }
}
