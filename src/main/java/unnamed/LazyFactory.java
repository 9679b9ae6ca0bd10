/*
 * Builds SafeLazy values for LazyValue callers.
 */
package unnamed;

public final class LazyFactory {
    /** A lazy value that computes with initializer on first use; PUBLICATION is the only mode. */
    public static LazyValue create(InitMode mode, Computation initializer) {
        SafeLazy lazy = new SafeLazy();
        lazy.initializer = initializer;
        // Starting i at the UNINITIALIZED marker is what makes the first use run the initializer.
        lazy.i = UninitializedMarker.UNINITIALIZED;
        return lazy;
    }
}
