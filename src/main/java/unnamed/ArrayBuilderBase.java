/*
 * Grows a builder ahead of an append, keeping its capacity at least its size plus one.
 */
package unnamed;

public final class ArrayBuilderBase {
    /** Makes room for one more element after the builder's current size. */
    public static void ensureRoom(PrimitiveArrayBuilder builder) {
        builder.ensureCapacity(builder.size() + 1);
    }
}
