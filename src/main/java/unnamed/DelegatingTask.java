/*
 * Task wrapper that completes the given task's owner on construction and ignores every event.
 */
package unnamed;

public class DelegatingTask extends TaskBase {

    public DelegatingTask(TaskState task) {
        super(task);
        task.owner.complete();
    }

    @Override public void onEvent(TaskState event) {}

    public DelegatingTask() {}
}
