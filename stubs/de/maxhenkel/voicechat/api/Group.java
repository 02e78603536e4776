/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls: a voice group. */
package de.maxhenkel.voicechat.api;

import java.util.UUID;
import java.util.function.Consumer;

public class Group {
    public enum Type { OPEN, NORMAL, ISOLATED }

    private final UUID id = UUID.randomUUID();
    private final String name, password;
    private final boolean persistent, hidden;
    private final Type type;

    /**
     * Password, hidden, persistent and type are stored, but no getter here reads them back, while
     * Simple Voice Chat's Group reports its type and whether it is persistent.
     */
    private Group(Builder b) { name = b.name; password = b.password; persistent = b.persistent; hidden = b.hidden; type = b.type; }

    public String getName() { return name; }
    public UUID getId() { return id; }

    public static class Builder {
        private final Consumer<Group> server;
        private String name, password;
        private boolean persistent, hidden;
        private Type type = Type.NORMAL;

        Builder(Consumer<Group> server) { this.server = server; }

        public Builder setName(String to) { name = to; return this; }
        public Builder setPassword(String to) { password = to; return this; }
        public Builder setPersistent(boolean to) { persistent = to; return this; }
        public Builder setHidden(boolean to) { hidden = to; return this; }
        public Builder setType(Type to) { type = to; return this; }

        /** The group is added to the server's groups. */
        public Group build() {
            Group group = new Group(this);
            server.accept(group);
            return group;
        }
    }
}
