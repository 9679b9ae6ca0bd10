/*
 * Cancelable job that calls complete with the given job and then decides once whether it counts as
 * completed by following parent handles read through BaseJob's updater. It reports completed if an
 * ancestor already reports completed, and not completed if it has no parent or the chain ends
 * first.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class SettledFuture extends BaseJob {
    public final boolean done;

    public SettledFuture(CancellableJob job) {
        super(true);
        boolean done;
        complete(job);
        AtomicReferenceFieldUpdater updater = BaseJob.parentHandleUpdater;
        Object handle = updater.get(this);
        ChildNode parentNode = handle instanceof ChildNode ? (ChildNode) handle : null;
        if (parentNode != null) {
            // Walk up the chain of parents until one reports isCompleted() or the chain ends.
            BaseJob parentJob = parentNode.parentJob();
            while (true) {
                if (parentJob.isCompleted()) {
                    done = true;
                    break;
                }
                Object parentHandle = updater.get(parentJob);
                ChildNode nextNode = parentHandle instanceof ChildNode ? (ChildNode) parentHandle : null;
                if (nextNode == null) {
                    done = false;
                    break;
                }
                parentJob = nextNode.parentJob();
            }
        } else {
            done = false;
        }
        // Fixed at construction, so an ancestor completing later does not change what
        // isCompleted() returns.
        this.done = done;
    }

    @Override
    public final boolean isCancelable() {
        return true;
    }

    @Override
    public final boolean isCompleted() {
        return this.done;
    }
}
