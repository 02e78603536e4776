/* Stand-in for the Bukkit server, written from HyperVoice's calls: an online player. */
package org.bukkit.entity;

import java.util.UUID;

public class Player {
    private final String name;
    private final UUID id;

    public Player(String name, UUID id) { this.name = name; this.id = id; }

    public UUID getUniqueId() { return id; }
    public String getName() { return name; }
}
