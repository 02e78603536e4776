/* Stand-in for the ZenleNix scripting language, written from HyperVoice's calls: reads the words of one script line. */
package dev.zenlenix.api;

import dev.zenlenix.lang.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Reader {
    /** A quoted text, quotes kept, or a run of other characters. */
    private static final Pattern WORD = Pattern.compile("\"[^\"]*\"|[^\\s\"]+");

    private final List<String> words = new ArrayList<>();
    private int next;

    public Reader(String line) {
        Matcher m = WORD.matcher(line);
        while (m.find()) words.add(m.group());
    }

    private String word(int i) { return next + i < words.size() ? words.get(next + i) : null; }

    public boolean peekWord(String w) { return peekWordAt(0, w); }
    public boolean peekWordAt(int i, String w) { return w.equalsIgnoreCase(word(i)); }
    public boolean hasWordAt(int i) { return word(i) != null; }
    public boolean atEnd() { return next >= words.size(); }

    public boolean matchWord(String w) {
        if (!peekWord(w)) return false;
        next++;
        return true;
    }

    public void expectWord(String w) { if (!matchWord(w)) throw error("Expected '" + w + "'"); }

    public String wordAfterLast(String w) {
        String after = null;
        for (int i = next; i + 1 < words.size(); i++) if (words.get(i).equalsIgnoreCase(w)) after = words.get(i + 1);
        return after;
    }

    /** A quoted text, without its quotes, or a number. */
    public Node.Expression value() {
        String w = word(0);
        Object value;
        if (w != null && w.length() > 1 && w.startsWith("\"") && w.endsWith("\"")) value = w.substring(1, w.length() - 1);
        else try { value = Double.parseDouble(w == null ? "" : w); }
        catch (NumberFormatException ex) { throw error("Expected a text or a number" + (w == null ? "" : ", not " + w)); }
        next++;
        return ctx -> value;
    }

    /** `player` is the script's own player, whose value is null; else a player's name. */
    public Node.Expression audience() { return matchWord("player") ? ctx -> null : value(); }

    public IllegalArgumentException error(String message) { return new IllegalArgumentException(message); }
}
