package unnamed;

/**
 * A handler in a job's list, run when the job completes.
 */
public abstract class CompletionNode {
    /** Whether the handler is meant to run as soon as the job is cancelled rather than at its end. */
    public abstract boolean isCancellable();

    /** Runs at completion; exception is the failure the job ended with, or null. */
    public abstract void onFailure(Throwable exception);
}
