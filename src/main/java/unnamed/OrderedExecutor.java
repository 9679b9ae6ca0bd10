/*
 * Runs tasks one at a time over any executor.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs tasks on the backing executor one at a time, in the order they were given. The next task
 * is handed on only when the one before it has finished, even if it threw.
 */
public final class OrderedExecutor implements Executor {
    public final Executor backing;
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    public final Object lock = new Object();
    public Runnable active;

    public OrderedExecutor(Executor backing) {
        this.backing = backing;
    }

    @Override
    public void execute(Runnable task) {
        synchronized (lock) {
            // The wrapper hands on the next task in finally, so a task that throws does not stall
            // the queue.
            tasks.add(() -> {
                try {
                    task.run();
                } finally {
                    scheduleNext();
                }
            });
            // active stays set while a task is queued on or running in the backing executor, so
            // only an idle executor starts the chain: if A and then B are given, B runs once A
            // ends.
            if (active == null) {
                scheduleNext();
            }
        }
    }

    private void scheduleNext() {
        synchronized (lock) {
            // An empty queue sets active back to null, which lets the next execute start the chain
            // again.
            active = tasks.poll();
            if (active != null) {
                backing.execute(active);
            }
        }
    }
}
