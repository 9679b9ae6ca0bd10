/*
 * Memoizes a value produced by a Computation. getValue returns the stored value once one is set;
 * otherwise it runs the initializer and publishes the result with a compare-and-set on the field
 * i. Concurrent callers may each compute, but all of them see the single stored result.
 */
package unnamed;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Lazy value whose initializer may run on several threads; the first stored result wins.
 */
public final class SafeLazy implements LazyValue, Serializable {
    public static final AtomicReferenceFieldUpdater VALUE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(SafeLazy.class,
            Object.class, "i");
    public volatile Computation initializer;
    // Looked up by name through VALUE_UPDATER
    public volatile Object i;

    @Override
    public final Object getValue() {
        Object current = this.i;
        UninitializedMarker marker = UninitializedMarker.UNINITIALIZED;
        if (current != marker) {
            return current;
        }
        Computation initializer = this.initializer;
        if (initializer != null) {
            Object computed = initializer.compute();
            AtomicReferenceFieldUpdater updater = SafeLazy.VALUE_UPDATER;
            do {
                if (updater.compareAndSet(this, marker, computed)) {
                    // Dropped only after a successful store, so a thread that later finds it null
                    // can read i and get the winner's value.
                    this.initializer = null;
                    return computed;
                }
            } while (updater.get(this) == marker);
        }
        return this.i;
    }

    @Override
    public final String toString() {
        if (i != UninitializedMarker.UNINITIALIZED) {
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }
}
