/*
 * A single runnable type carries three kinds of delivery chosen by kind, so the casts are right
 * only when the constructor's kind matches the objects given. Kinds 0 to 2 need a MethodResult
 * target; any other kind needs a WorkProcessor and a GenerationalId value. run() catches nothing,
 * so a mismatched pairing throws a ClassCastException on the thread it was posted to.
 */
package unnamed;

/**
 * Delivers an outcome on the thread it is posted to. Kinds 0 and 1 answer the result with the
 * value, kind 2 answers the ValidationException as an error, and any other kind tells the
 * processor's execution listeners that the work id did not run.
 */
public final class BiTaskRunnable implements Runnable {
    public final Object target;
    public final Object value;
    public final int kind;

    public BiTaskRunnable(Object target, Object value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
            case 1:
                ((MethodResult) target).success(value);
                return;
            case 2:
                ValidationException exception = (ValidationException) value;
                ((MethodResult) target).error(exception.code, exception.message, null);
                return;
            default:
                WorkProcessor processor = (WorkProcessor) target;
                // The listeners are called while the processor's lock is held, so the listener
                // list cannot change during the loop.
                synchronized (processor.lock) {
                    for (Object listener : processor.executionListeners) {
                        ((WorkExecutionListener) listener).onExecuted((GenerationalId) value, false);
                    }
                }
        }
    }
}
