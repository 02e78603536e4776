/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls: a player left a group. */
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;

public class LeaveGroupEvent {
    private final Group group;
    private final VoicechatConnection connection;

    public LeaveGroupEvent(Group group, VoicechatConnection connection) { this.group = group; this.connection = connection; }

    public Group getGroup() { return group; }
    public VoicechatConnection getConnection() { return connection; }
}
