/*
 * Subclasses pass their key to the constructor, and it never changes afterwards.
 */
package unnamed;

/**
 * An element of a coroutine context, found by its key.
 */
public abstract class ContextElementBase {
    public final IndexedKey key;

    public ContextElementBase(IndexedKey key) {
        this.key = key;
    }
}
