package unnamed;

/** The executors of the work processor: listeners hear results on the main thread, work runs on the dispatcher. */
public final class WorkExecutors {
    public final MainThreadExecutor mainThreadExecutor;
    public final TaskDispatcher taskDispatcher;

    public WorkExecutors(MainThreadExecutor mainThreadExecutor, TaskDispatcher taskDispatcher) {
        this.mainThreadExecutor = mainThreadExecutor;
        this.taskDispatcher = taskDispatcher;
    }
}
