/*
 * Always throws a ClassCastException with no message, so a caller can treat it as never returning.
 */
package unnamed;

public final class ArgumentErrors {
    /** The arguments of a call are neither a Map nor a JSONObject. */
    public static void unexpectedType() {
        throw new ClassCastException();
    }
}
