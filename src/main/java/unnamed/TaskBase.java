package unnamed;

/**
 * A task tied to a state; completing it marks it done.
 */
public abstract class TaskBase {
    public final TaskState state;
    public volatile boolean completed;

    public TaskBase(TaskState state) {
        this.state = state;
    }

    public TaskBase() {
        this(null);
    }

    public void complete() {
        completed = true;
    }

    public abstract void onEvent(TaskState event);
}
