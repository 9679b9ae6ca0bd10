/*
 * Factories for a job with no parent and for the dispatcher-and-job pair used as a launch context.
 */
package unnamed;

public final class JobUtils {
    /** A job with no parent. */
    public static SettledFuture newJob() {
        return new SettledFuture(null);
    }

    /** The context a coroutine is launched in: the dispatcher (first) that runs it, and its job (second). */
    public static KeyValue combine(TaskDispatcher dispatcher, SettledFuture job) {
        return new KeyValue(dispatcher, job);
    }
}
