package unnamed;

public final class ResumeOnFailure extends CompletionNode {
    public final BaseJob dispatcher;
    public final CompletionContext context;
    public final ChildNode fallback;
    public final Object value;

    public ResumeOnFailure(BaseJob dispatcher, CompletionContext context, ChildNode fallback, Object value) {
        this.dispatcher = dispatcher;
        this.context = context;
        this.fallback = fallback;
        this.value = value;
    }

    @Override
    public boolean isCancellable() {
        return false;
    }

    @Override
    public void onFailure(Throwable exception) {
        // Hands completion to the next child if one accepts a wait. Otherwise it closes the list
        // and looks again, in case a child was attached before the close.
        ChildNode fallbackRunnable = this.fallback;
        ChildNode fallbackTask = BaseJob.nextChild(fallbackRunnable);

        BaseJob dispatcher = this.dispatcher;
        CompletionContext context = this.context;
        Object value = this.value;

        if (fallbackTask == null || !dispatcher.tryWaitForChild(context, fallbackTask, value)) {
            context.list.close(new ClosedMarker(2), 2);
            ChildNode fallbackRunnable2 = this.fallback;
            ChildNode fallbackTask2 = BaseJob.nextChild(fallbackRunnable2);

            if (fallbackTask2 == null || !dispatcher.tryWaitForChild(context, fallbackTask2, value)) {
                // Finalizes only when no child took over on either attempt.
                dispatcher.afterCompletion(dispatcher.finalizeState(context, value));
            }
        }
    }
}
