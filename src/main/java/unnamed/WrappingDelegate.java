package unnamed;

public final class WrappingDelegate implements Delegate {
    public final Delegate delegate;
    public final ResultCallback2 delegateOwner;

    public WrappingDelegate(Delegate delegate, ResultCallback2 resultCallback2) {
        this.delegateOwner = resultCallback2;
        // Unwraps one level, so the stored delegate is never itself a WrappingDelegate.
        this.delegate = delegate instanceof WrappingDelegate ? ((WrappingDelegate) delegate).delegate : delegate;
    }
}
