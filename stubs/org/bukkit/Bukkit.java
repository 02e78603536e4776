/* Stand-in for the Bukkit server, written from HyperVoice's calls: the static way to the one server. */
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server = new Server();

    private Bukkit() {}

    public static Server getServer() { return server; }
    /**
     * Replaces freely; real Bukkit throws on redefining.
     */
    public static void setServer(Server next) { server = next; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
}
