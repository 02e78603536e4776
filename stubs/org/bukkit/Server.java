/* Stand-in for the Bukkit server, written from HyperVoice's calls: online players, services, plug-ins and tasks. */
package org.bukkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final ServicesManager services = new ServicesManager();
    private final PluginManager plugins = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public ServicesManager getServicesManager() { return services; }
    public PluginManager getPluginManager() { return plugins; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public Collection<Player> getOnlinePlayers() { return online.values(); }
    public Player getPlayerExact(String name) { return online.get(name.toLowerCase(Locale.ROOT)); }

    public Player getPlayer(UUID id) {
        for (Player player : online.values()) if (player.getUniqueId().equals(id)) return player;
        return null;
    }

    /** A player joins the server and is online from then on. */
    public Player join(String name) {
        // Each join gets a new random UUID and replaces any player of the same name, unlike
        // Bukkit, where a player keeps one UUID across joins.
        Player player = new Player(name, UUID.randomUUID());
        online.put(name.toLowerCase(Locale.ROOT), player);
        return player;
    }
}
