/* Stand-in for the Bukkit server, written from HyperVoice's calls: the base of a plug-in. */
package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;

public abstract class JavaPlugin {
    private Logger logger;
    private boolean enabled;

    public final void init(String name) { logger = Logger.getLogger(name); }

    public void onEnable() {}
    public void onDisable() {}

    public final Server getServer() { return Bukkit.getServer(); }
    public final Logger getLogger() { return logger; }
    public final boolean isEnabled() { return enabled; }

    /** Enabling calls onEnable, disabling onDisable, each once per change. */
    public final void setEnabled(boolean on) {
        if (enabled == on) return;
        enabled = on;
        if (on) onEnable(); else onDisable();
    }
}
