package unnamed;

/**
 * State shared by tasks; owner is the task it belongs to.
 */
public final class TaskState {
    public TaskBase owner;
}
