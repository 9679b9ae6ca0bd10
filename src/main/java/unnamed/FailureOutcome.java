/*
 * The Outcome of a request that ended with an error, kept as thrown.
 */
package unnamed;

public final class FailureOutcome extends Outcome {
    public final Throwable error;

    public FailureOutcome(Throwable error) {
        this.error = error;
    }
}
