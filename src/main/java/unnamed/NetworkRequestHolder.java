/*
 * An immutable holder whose one field is set by the constructor and never changed.
 */
package unnamed;

/**
 * Holds a platform NetworkRequest, or null for none. Kept as Object so no NetworkRequest class is
 * needed to build one.
 */
public final class NetworkRequestHolder {
    public final Object request;

    public NetworkRequestHolder(Object request) {
        this.request = request;
    }
}
