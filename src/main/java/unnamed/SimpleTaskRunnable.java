package unnamed;

/**
 * Answers lookupOperation on the main thread when its operation record could not be read (bad
 * JSON, or "done" without a receipt). The record exists, so the operation's outcome is
 * "unknown". Kind 0 is the only kind.
 */
public final class SimpleTaskRunnable implements Runnable {
    public final MethodResult result;
    public final int kind;

    public SimpleTaskRunnable(MethodResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        result.error("unknown", "Operation record could not be read", null);
    }
}
