/*
 * Both ends are fixed at creation; BaseJob.nextChild uses parentJob() to find the list this node
 * sits in.
 */
package unnamed;

/**
 * The link between a job and its parent: it sits in the parent's list, and the child keeps it as its
 * parent handle.
 */
public final class ChildNode {
    public final BaseJob parent;
    public final BaseJob child;

    public ChildNode(BaseJob parent, BaseJob child) {
        this.parent = parent;
        this.child = child;
    }

    public BaseJob parentJob() {
        return parent;
    }
}
