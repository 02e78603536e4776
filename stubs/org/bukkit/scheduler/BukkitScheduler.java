/* Stand-in for the Bukkit server, written from HyperVoice's calls: tasks queued for the main thread. */
package org.bukkit.scheduler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Queue<Runnable> queued = new ConcurrentLinkedQueue<>();

    public void runTask(JavaPlugin plugin, Runnable task) {
        // Bukkit throws IllegalPluginAccessException here instead.
        if (!plugin.isEnabled()) throw new IllegalStateException(plugin.getLogger().getName() + " is disabled and may not schedule tasks");
        queued.add(task);
    }

    /** The main thread runs what was queued, as one server tick. */
    public void tick() {
        for (Runnable task; (task = queued.poll()) != null; ) task.run();
    }
}
