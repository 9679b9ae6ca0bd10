/*
 * Completion node that, when a child fails, moves the parent's wait on to the next child. If there
 * is no next child or it cannot be waited on, it closes the context's list and searches once more.
 * Only if that second search also fails does it finalize the parent's state with the stored value
 * and run afterCompletion.
 */
package unnamed;

public final class ResumeOnFailure extends CompletionNode {
    public final BaseJob parent;
    public final CompletionContext context;
    public final ChildNode child;
    public final Object value;

    public ResumeOnFailure(BaseJob parent, CompletionContext context, ChildNode child, Object value) {
        this.parent = parent;
        this.context = context;
        this.child = child;
        this.value = value;
    }

    @Override
    public boolean isCancellable() {
        return false;
    }

    @Override
    public void onFailure(Throwable exception) {
        ChildNode nextChild = BaseJob.nextChild(child);
        if (nextChild == null || !parent.tryWaitForChild(context, nextChild, value)) {
            context.list.close(new ClosedMarker(2), 2);
            ChildNode nextChildAfterClose = BaseJob.nextChild(child);
            if (nextChildAfterClose == null || !parent.tryWaitForChild(context, nextChildAfterClose, value)) {
                parent.afterCompletion(parent.finalizeState(context, value));
            }
        }
    }
}
