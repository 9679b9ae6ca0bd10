package unnamed;

/**
 * How a lazy value is initialized when several threads ask for it.
 */
public enum InitMode {
    /** Several threads may compute; the first value stored is the one every caller gets. */
    PUBLICATION
}
