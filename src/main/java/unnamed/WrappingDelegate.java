/*
 * Pairs a delegate with an owner function and unwraps a WrappingDelegate argument to its inner
 * delegate, so wrappers never nest.
 */
package unnamed;

public final class WrappingDelegate implements Delegate {
    public final Delegate delegate;
    public final UnaryFunction delegateOwner;

    public WrappingDelegate(Delegate delegate, UnaryFunction delegateOwner) {
        this.delegateOwner = delegateOwner;
        // The inner delegate of any instance is already unwrapped, so one level of unwrapping is
        // enough.
        this.delegate = delegate instanceof WrappingDelegate ? ((WrappingDelegate) delegate).delegate : delegate;
    }
}
