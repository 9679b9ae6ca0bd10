package unnamed;

import java.util.concurrent.Executor;

/** The background executor that work runs on; the threads are the given executor's. */
public final class TaskDispatcher implements Executor {
    public final Executor backing;

    public TaskDispatcher(Executor backing) {
        this.backing = backing;
    }

    @Override
    public void execute(Runnable command) {
        backing.execute(command);
    }
}
