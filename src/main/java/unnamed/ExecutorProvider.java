/*
 * Wraps the given executor once, at construction, so every task submitted through taskExecutor
 * shares one serial queue.
 */
package unnamed;

import java.util.concurrent.Executor;

/**
 * Gives out the executor that settings work runs on.
 */
public final class ExecutorProvider {
    /** An OrderedExecutor over the executor given, so tasks run one at a time in order. */
    public final Executor taskExecutor;

    public ExecutorProvider(Executor backingExecutor) {
        this.taskExecutor = new OrderedExecutor(backingExecutor);
    }
}
