/*
 * Stores only the arity passed to its constructor, for subclasses to read.
 */
package unnamed;

/**
 * Base of a function object; arity is the number of arguments it takes.
 */
public abstract class LazyTaskBase {
    public final int arity;

    public LazyTaskBase(int arity) {
        this.arity = arity;
    }
}
