package unnamed;

/**
 * The message held as a map value; its default instance is the one with no field set.
 */
public final class ValueMessage {
    private static final ValueMessage DEFAULT_INSTANCE = new ValueMessage();

    public static ValueMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
