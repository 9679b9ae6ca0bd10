package unnamed;

/**
 * Builder of a primitive array: holds the elements added so far in a buffer it grows.
 */
public abstract class PrimitiveArrayBuilder {
    /** The number of elements added. */
    public abstract int size();

    /** Makes the buffer hold at least capacity elements. */
    public abstract void ensureCapacity(int capacity);

    /** The elements added, as an array of exactly that length. */
    public abstract Object value();
}
