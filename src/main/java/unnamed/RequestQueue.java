package unnamed;

/** Serves one request at a time: current is the one being served, or null. */
public final class RequestQueue {
    public PendingRequest current;

    /**
     * Settles a request that has left the queue: its waiters get null on success, the error otherwise;
     * then onFinish runs. mask marks the arguments the caller left to their defaults: bit 2 is success,
     * which then holds when there is no error.
     */
    public static void finish(RequestQueue queue, PendingRequest pending, boolean success, Throwable error, Runnable onFinish, int mask) {
        if ((mask & 2) != 0) {
            success = error == null;
        }
        if (success) {
            pending.result.set(null);
        } else {
            pending.result.setException(error);
        }
        onFinish.run();
    }
}
