/* Stand-in for the ZenleNix scripting language, written from HyperVoice's calls: what a parsed line becomes. */
package dev.zenlenix.lang;

import dev.zenlenix.runtime.ExecutionContext;

public interface Node {
    @FunctionalInterface interface Statement { void run(ExecutionContext ctx); }
    @FunctionalInterface interface Expression { Object eval(ExecutionContext ctx); }
}
