/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls: a voice sent from a player's spot, heard up to a distance. */
package de.maxhenkel.voicechat.api.packets;

import java.util.UUID;

public class EntitySoundPacket {
    private final UUID entity;
    private final float distance;

    private EntitySoundPacket(UUID entity, float distance) { this.entity = entity; this.distance = distance; }

    public UUID getEntityUuid() { return entity; }
    public float getDistance() { return distance; }

    public static class Builder {
        private UUID entity;
        private float distance;

        public Builder entityUuid(UUID to) { entity = to; return this; }
        public Builder distance(float to) { distance = to; return this; }
        public EntitySoundPacket build() { return new EntitySoundPacket(entity, distance); }
    }
}
