package unnamed;

/**
 * The kind of network a piece of work needs. Only "none" is used so far.
 */
public enum RequiredNetworkType {
    NOT_REQUIRED
}
