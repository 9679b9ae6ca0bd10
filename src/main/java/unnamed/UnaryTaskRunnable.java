package unnamed;

/**
 * Answers a call that failed off the main thread with an error reply; it is posted to the main
 * thread. Kind 0 is a SecurityException, which the calendar provider throws when its permission
 * is missing or was revoked: "unavailable", as a denied permission request answers. Kind 1 is any
 * other failure: "unknown", since a write may already have been recorded as pending, and a retry
 * answers "unknown" for that too.
 */
public final class UnaryTaskRunnable implements Runnable {
    public final MethodResult result;
    public final int kind;

    public UnaryTaskRunnable(MethodResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            result.error("unavailable", "Calendar permission denied", null);
        } else {
            result.error("unknown", "Operation failed", null);
        }
    }
}
