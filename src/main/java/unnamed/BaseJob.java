/*
 * Jobs form a tree through ChildNode links: the parent keeps the node in its list, and the child
 * keeps it in parentHandle. Finishing is split so the end state is recorded first and the handlers
 * run afterwards. A finishing job walks its children in attach order through nextChild and stays
 * open while tryWaitForChild finds one still running. The NodeList is shared between the threads
 * that add nodes and the completion path, and nextChild reads it under the list's monitor.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A job with an optional parent and a list of children and completion handlers. It completes in two
 * steps: finalizeState records the end, afterCompletion runs the handlers. A job that finishes while
 * children are still running waits on them one at a time (tryWaitForChild; the handler it leaves on the
 * child is a ResumeOnFailure, which goes on to the next child when that one ends).
 */
public class BaseJob implements CancellableJob {
    /**
     * A reflective updater on the volatile parentHandle field; renaming that field makes class
     * initialisation fail.
     */
    public static final AtomicReferenceFieldUpdater parentHandleUpdater = AtomicReferenceFieldUpdater.newUpdater(
            BaseJob.class, Object.class, "parentHandle");
    // The ChildNode that links this job to its parent, or null for a job without a parent. Looked up by
    // name through parentHandleUpdater.
    public volatile Object parentHandle;
    /** Children (kind 2) and completion handlers (kind 1) in the order they were attached. */
    public final NodeList list = new NodeList();
    /** Whether the job was made running (true) rather than waiting to be started. */
    public final boolean active;
    /**
     * Volatile, so a thread that did not run finalizeState still sees the job as completed.
     */
    public volatile boolean completed;

    public BaseJob(boolean active) {
        this.active = active;
    }

    /** Makes this job a child of parent. With a null parent it stays without one. */
    public final void complete(CancellableJob parent) {
        if (parent != null) {
            // The node returned by the parent becomes this job's handle, written through the
            // updater.
            parentHandleUpdater.set(this, parent.attachChild(this));
        }
    }

    @Override
    public ChildNode attachChild(BaseJob child) {
        ChildNode node = new ChildNode(this, child);
        // Once the list is closed to children the node still gives the child its parent, but this
        // job no longer waits for it.
        list.add(node, 2);
        return node;
    }

    public boolean isCompleted() {
        return completed;
    }

    /** Whether cancelling completes the job at once, as it has no work of its own to stop. */
    public boolean isCancelable() {
        return false;
    }

    /** The child attached after node to the same parent, or null when node is the last one. */
    public static ChildNode nextChild(ChildNode node) {
        NodeList list = node.parentJob().list;
        // Locks the parent's list so the index and the later entries are read from one state while
        // other threads add nodes.
        synchronized (list) {
            int at = list.nodes.indexOf(node);
            // A node the closed list refused has no place, hence no next child.
            if (at < 0) {
                return null;
            }
            // Completion handlers share the list and are passed over: for nodes [A, handler, B],
            // the child after A is B.
            for (int i = at + 1; i < list.nodes.size(); i++) {
                if (list.nodes.get(i) instanceof ChildNode) {
                    return (ChildNode) list.nodes.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Waits on child, or on the first child after it that has not completed: it is handed a
     * ResumeOnFailure that carries on when it ends. False when every one of them has completed.
     */
    public final boolean tryWaitForChild(CompletionContext context, ChildNode child, Object value) {
        // For children A, B and C where A has completed, A's list refuses the handler, so the job
        // waits on B instead.
        for (ChildNode node = child; node != null; node = nextChild(node)) {
            // A completed child's list refuses completion handlers (see finalizeState).
            if (node.child.list.add(new ResumeOnFailure(this, context, node, value), 1)) {
                return true;
            }
        }
        return false;
    }

    /** Marks the job completed with value as its final state, which it returns. */
    public final Object finalizeState(CompletionContext context, Object value) {
        completed = true;
        // From now on the list refuses completion handlers, so whoever adds one late knows the job
        // has completed instead of waiting on it.
        context.list.close(new ClosedMarker(1), 1);
        return value;
    }

    /** Runs the completion handlers, in order, with the failure (a Throwable final state) or null. */
    public final void afterCompletion(Object state) {
        // Any final state that is not a Throwable counts as success, so the handlers get null.
        Throwable cause = state instanceof Throwable ? (Throwable) state : null;
        for (Object node : list.snapshot()) {
            // Children sit in the same list but are not CompletionNodes, so only handlers run, in
            // the order they were attached.
            if (node instanceof CompletionNode) {
                ((CompletionNode) node).onFailure(cause);
            }
        }
    }
}
