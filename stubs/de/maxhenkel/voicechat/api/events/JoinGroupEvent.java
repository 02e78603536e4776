/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls: a player joined a group. */
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;

public class JoinGroupEvent {
    private final Group group;
    private final VoicechatConnection connection;

    public JoinGroupEvent(Group group, VoicechatConnection connection) { this.group = group; this.connection = connection; }

    public Group getGroup() { return group; }
    public VoicechatConnection getConnection() { return connection; }
}
