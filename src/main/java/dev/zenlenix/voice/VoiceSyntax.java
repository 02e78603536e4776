/*
 * Registers the script syntax for voice chat: four event names, plus three rules that each pair a
 * word-peeking matches test with a parse that consumes the words. Each parsed node only calls the
 * Voice callbacks when it runs. It evaluates its expressions at that moment, so the same line acts
 * on the current player and values every time. The event names must equal the strings the plugin
 * fires, and each rule's parse repeats the choice its matches made.
 */
package dev.zenlenix.voice;

import dev.zenlenix.api.ZenleNixAPI;
import dev.zenlenix.api.Reader;
import dev.zenlenix.lang.Node;
import dev.zenlenix.lang.Values;
import dev.zenlenix.runtime.ExecutionContext;

/**
 * The script syntax for Simple Voice Chat: events, statements and expressions.
 */
final class VoiceSyntax {
    /** The name every rule is registered under. */
    static final String ADDON = "HyperVoice";

    /** What the syntax asks the plugin to do. */
    interface Voice {
        /**
         * The subject is a player name, or null for the script's own player. The exception is
         * "members", which passes a group name.
         */
        Object ask(ExecutionContext ctx, String what, Object player);
        void create(ExecutionContext ctx, String name, String password, boolean hidden, String kind);
        void delete(ExecutionContext ctx, String name);
        void move(ExecutionContext ctx, Object player, String group);
        void mute(ExecutionContext ctx, Object player, boolean mute);
        /** Deafening stops a player hearing others; muting stops them being heard. */
        default void deafen(ExecutionContext ctx, Object player, boolean deaf) {}
        /** A limit on how far a player's voice carries. */
        default void distance(ExecutionContext ctx, Object player, double blocks) {}
    }

    private VoiceSyntax() {}

    static void register(Voice voice) {
        // These strings must equal the event names HyperVoicePlugin passes to fire, or the events
        // never reach scripts.
        ZenleNixAPI.registerEvent(VoiceSyntax.ADDON, new String[]{
            "voice connect", "voice disconnect", "voice group join", "voice group leave" });

        // `deafen`/`undeafen` and `set`/`reset voice distance of`; reset is a distance of 0.
        ZenleNixAPI.registerStatement(VoiceSyntax.ADDON, new ZenleNixAPI.StatementRule() {
            // deafen or undeafen needs at least one more word. set or reset needs "voice distance
            // of" after it, as in "reset voice distance of player".
            @Override public boolean matches(Reader line) { return line.peekWord("deafen") || line.peekWord("undeafen")
                    ? line.hasWordAt(1)
                    : (line.peekWord("set") || line.peekWord("reset")) && line.peekWordAt(1, "voice")
                                && line.peekWordAt(2, "distance") && line.peekWordAt(3, "of"); }
            @Override public Node.Statement parse(Reader line) {
                // Anything not starting with deafen or undeafen got past matches as a distance
                // line.
                if (!line.peekWord("deafen") && !line.peekWord("undeafen")) {
                    boolean set = line.matchWord("set");
                    if (!set) line.expectWord("reset");
                    line.expectWord("voice"); line.expectWord("distance"); line.expectWord("of");
                    Node.Expression who = line.audience();
                    // Reset sends 0, which the plugin treats as removing the limit.
                    if (!set) return ctx -> voice.distance(ctx, who.eval(ctx), 0.0);
                    line.expectWord("to");
                    Node.Expression blocks = line.value();
                    // The value is turned into a number each time the line runs, as in "set voice
                    // distance of player to 100".
                    return ctx -> voice.distance(ctx, who.eval(ctx), Values.toNumber(blocks.eval(ctx)));
                }
                boolean deaf = line.matchWord("deafen");
                if (!deaf) line.expectWord("undeafen");
                Node.Expression who = line.audience();
                return ctx -> voice.deafen(ctx, who.eval(ctx), deaf);
            }
        });

        // The `voice ...` expressions and `players in voice group`.
        ZenleNixAPI.registerExpression(VoiceSyntax.ADDON, new ZenleNixAPI.ExpressionRule() {
            // && binds tighter than ||, so "distance" and "group" need "of" after them, while
            // connected, muted, deafened, disabled and groups stand alone after "voice".
            @Override public boolean matches(Reader line) { return (line.peekWord("voice") && (line.peekWordAt(1, "connected")
                        || line.peekWordAt(1, "muted") || line.peekWordAt(1, "deafened")
                        || line.peekWordAt(1, "disabled") || line.peekWordAt(1, "distance")
                                && line.peekWordAt(2, "of") || line.peekWordAt(1, "groups")
                        || line.peekWordAt(1, "group") && line.peekWordAt(2, "of")))
                    || line.peekWord("players") && line.peekWordAt(1, "in")
                                && line.peekWordAt(2, "voice") && line.peekWordAt(3, "group"); }
            @Override public Node.Expression parse(Reader line) {
                if (line.matchWord("players")) {
                    line.expectWord("in"); line.expectWord("voice"); line.expectWord("group");
                    Node.Expression group = line.value();
                    // The group name is made text before asking, and the plugin then trims it and
                    // compares it ignoring case.
                    return ctx -> voice.ask(ctx, "members", Values.str(group.eval(ctx)));
                }
                line.expectWord("voice");
                // "voice groups" takes no subject, so it passes null.
                if (line.matchWord("groups")) return ctx -> voice.ask(ctx, "groups", null);
                if (line.matchWord("group")) {
                    line.expectWord("of");
                    Node.Expression who = line.audience();
                    return ctx -> voice.ask(ctx, "group", who.eval(ctx));
                }
                if (line.matchWord("distance")) {
                    line.expectWord("of");
                    Node.Expression who = line.audience();
                    return ctx -> voice.ask(ctx, "distance", who.eval(ctx));
                }
                // The chain consumes at most one word. If none of connected, deafened or disabled
                // matched, the word "muted" must come next.
                String what = line.matchWord("connected") ? "connected" : line.matchWord("deafened") ? "deafened"
                            : line.matchWord("disabled") ? "disabled" : "muted";
                if (what.equals("muted")) line.expectWord("muted");
                Node.Expression who = line.audience();
                return ctx -> voice.ask(ctx, what, who.eval(ctx));
            }
        });

        ZenleNixAPI.registerStatement(VoiceSyntax.ADDON, new ZenleNixAPI.StatementRule() {
            // create and delete need "voice group" right after them, while mute and unmute need
            // "voice of".
            @Override public boolean matches(Reader line) { return (line.peekWord("create") || line.peekWord("delete"))
                        && line.peekWordAt(1, "voice") && line.peekWordAt(2, "group")
                    // `add`/`remove` only match when the word after the last "to"/"from" is "voice".
                    || line.peekWord("add") && "voice".equals(line.wordAfterLast("to"))
                    || line.peekWord("remove") && "voice".equals(line.wordAfterLast("from"))
                    || (line.peekWord("mute") || line.peekWord("unmute"))
                            && line.peekWordAt(1, "voice") && line.peekWordAt(2, "of"); }
            @Override public Node.Statement parse(Reader line) {
                if (line.matchWord("create")) {
                    line.expectWord("voice"); line.expectWord("group");
                    Node.Expression name = line.value();
                    Node.Expression pass = null; boolean hidden = false; String kind = "normal";
                    // Options may come in any order until the line ends. A repeated option
                    // overrides the earlier one.
                    while (!line.atEnd()) {
                        if (line.matchWord("with")) { line.expectWord("password"); pass = line.value(); }
                        else if (line.matchWord("hidden")) hidden = true;
                        else if (line.matchWord("open")) kind = "open";
                        else if (line.matchWord("isolated")) kind = "isolated";
                        else throw line.error("After the group's name comes 'with password \"...\"', 'hidden', 'open' or 'isolated'");
                    }
                    // The lambda needs effectively final values, so the options are copied into
                    // fresh locals.
                    Node.Expression password = pass; boolean hide = hidden; String type = kind;
                    // The password expression is evaluated only when one was given, and otherwise
                    // null means no password.
                    return ctx -> voice.create(ctx, Values.str(name.eval(ctx)),
                                               password == null ? null : Values.str(password.eval(ctx)), hide, type);
                }
                if (line.matchWord("delete")) {
                    line.expectWord("voice"); line.expectWord("group");
                    Node.Expression name = line.value();
                    return ctx -> voice.delete(ctx, Values.str(name.eval(ctx)));
                }
                if (line.matchWord("add")) {
                    Node.Expression who = line.audience();
                    line.expectWord("to"); line.expectWord("voice"); line.expectWord("group");
                    Node.Expression name = line.value();
                    // Adding goes through move, which joins the named group and creates it if it
                    // does not exist.
                    return ctx -> voice.move(ctx, who.eval(ctx), Values.str(name.eval(ctx)));
                }
                if (line.matchWord("remove")) {
                    Node.Expression who = line.audience();
                    line.expectWord("from"); line.expectWord("voice"); line.expectWord("group");
                    // No group name is read after "group"; move with null takes the player out of
                    // their current group.
                    return ctx -> voice.move(ctx, who.eval(ctx), null);
                }
                // mute and unmute share one path, with the flag telling the plugin which to do.
                boolean muted = line.matchWord("mute");
                if (!muted) line.expectWord("unmute");
                line.expectWord("voice"); line.expectWord("of");
                Node.Expression who = line.audience();
                return ctx -> voice.mute(ctx, who.eval(ctx), muted);
            }
        });
    }
}
