/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls: a player's voice connection. */
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.JoinGroupEvent;
import de.maxhenkel.voicechat.api.events.LeaveGroupEvent;

public class VoicechatConnection {
    private final VoicechatServerApi server;
    private final ServerPlayer player;
    private Group group;
    boolean connected = true;
    private boolean disabled;

    VoicechatConnection(VoicechatServerApi server, ServerPlayer player) { this.server = server; this.player = player; }

    public ServerPlayer getPlayer() { return player; }
    public boolean isInGroup() { return group != null; }
    public Group getGroup() { return group; }
    public boolean isConnected() { return connected; }
    public boolean isDisabled() { return disabled; }
    public void setDisabled(boolean to) { disabled = to; }

    /** Leaves the group, if any, then joins the given one, if any. */
    public void setGroup(Group to) {
        Group left = group;
        group = to;
        if (left != null) server.events.post(new LeaveGroupEvent(left, this));
        if (to != null) server.events.post(new JoinGroupEvent(to, this));
    }
}
