package unnamed;

/**
 * Stands in a lazy value's slot until the value is stored.
 */
public enum UninitializedMarker {
    UNINITIALIZED
}
