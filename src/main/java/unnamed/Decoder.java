/*
 * Parses text into a Long without throwing, and starts callables as futures on the executor
 * carried in a context.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Decoder {
    /** The decimal number in the text, or null when it is not one or does not fit a long. */
    public static Long toLongOrNull(String text) {
        try {
            // Long.valueOf accepts a leading sign, so "-12" gives -12, while "1.5", an empty text,
            // null or 9223372036854775808 all give null.
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Runs the coroutine on the context's dispatcher (JobUtils.combine puts it first). The future
     * settles with the coroutine's result, or fails with what it threw.
     */
    public static ResultFuture launchFuture(KeyValue context, Callable coroutine) {
        // The context's first part must be an Executor; the task runs when that executor takes it,
        // and the future settles then.
        ListenableFutureTask task = ListenableFutureTask.create(coroutine);
        ((Executor) context.first).execute(task);
        return new ResultFuture(task);
    }
}
