/*
 * Joins text around an int, so "a", 3 and "b" give "a3b".
 */
package unnamed;

public final class MessageText {
    public static String concat(String before, int value, String after) {
        return before + value + after;
    }
}
