/* Stand-in for the ZenleNix scripting language, written from HyperVoice's calls: who runs which line of which script. */
package dev.zenlenix.runtime;

import org.bukkit.entity.Player;

public class ExecutionContext {
    public Player player;
    public String script;
    public int line;

    public ExecutionContext(Player player, String script, int line) { this.player = player; this.script = script; this.line = line; }
}
