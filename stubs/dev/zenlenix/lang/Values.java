/* Stand-in for the ZenleNix scripting language, written from HyperVoice's calls: converting script values. */
package dev.zenlenix.lang;

public final class Values {
    private Values() {}

    /** A number as it is, text that reads as a number, else 0. */
    public static double toNumber(Object value) {
        if (value instanceof Number n) return n.doubleValue();
        try { return Double.parseDouble(String.valueOf(value).trim()); }
        catch (NumberFormatException ex) { return 0; }
    }

    /** The value's text, whole numbers without ".0"; null stays null. */
    public static String str(Object value) {
        if (value instanceof Number n && n.doubleValue() == Math.rint(n.doubleValue()) && !Double.isInfinite(n.doubleValue()))
            return String.valueOf(n.longValue());
        return value == null ? null : String.valueOf(value);
    }
}
