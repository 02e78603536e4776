/* Stand-in for the ZenleNix scripting language, written from HyperVoice's calls: the add-ons' rules and events. */
package dev.zenlenix.api;

import dev.zenlenix.lang.Node;
import dev.zenlenix.lang.Values;
import dev.zenlenix.runtime.ExecutionContext;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class ZenleNixAPI {
    public interface StatementRule { boolean matches(Reader line); Node.Statement parse(Reader line); }
    public interface ExpressionRule { boolean matches(Reader line); Node.Expression parse(Reader line); }

    /** Each rule and event with the add-on that registered it, in the order registered. */
    private static final Map<Object, String> rules = new LinkedHashMap<>();
    private static final Map<String, String> events = new LinkedHashMap<>();

    private ZenleNixAPI() {}

    public static void registerEvent(String addon, String[] names) { for (String name : names) events.put(name, addon); }
    public static void registerStatement(String addon, StatementRule rule) { rules.put(rule, addon); }
    public static void registerExpression(String addon, ExpressionRule rule) { rules.put(rule, addon); }

    public static void unregister(String addon) {
        rules.values().removeIf(addon::equals);
        events.values().removeIf(addon::equals);
    }

    /** With no script triggers here, a fired event is logged. */
    public static void fire(String event, String value, Map<String, Object> vars, UUID player) {
        if (!events.containsKey(event)) throw new IllegalArgumentException("No add-on declares the event '" + event + "'");
        Player online = Bukkit.getServer().getPlayer(player);
        Logger.getLogger("ZenleNix").info("on " + event + (value == null ? "" : " \"" + value + "\"")
            + " for " + (online == null ? player : online.getName()) + (vars.isEmpty() ? "" : " with " + vars));
    }

    /** Runs one script line: null for a statement, else the expression's value as text. */
    public static String run(ExecutionContext ctx, String text) {
        Object node = null;
        try {
            for (Object rule : rules.keySet())
                if (node == null && rule instanceof StatementRule s && s.matches(new Reader(text))) node = s.parse(new Reader(text));
            for (Object rule : rules.keySet())
                if (node == null && rule instanceof ExpressionRule e && e.matches(new Reader(text))) node = e.parse(new Reader(text));
            if (node == null) throw new Reader(text).error("No add-on understands this line");
        } catch (IllegalArgumentException ex) {
            throw new IllegalArgumentException(ctx.script + ":" + ctx.line + " " + ex.getMessage(), ex);
        }
        if (node instanceof Node.Statement statement) { statement.run(ctx); return null; }
        return String.valueOf(Values.str(((Node.Expression) node).eval(ctx)));
    }
}
