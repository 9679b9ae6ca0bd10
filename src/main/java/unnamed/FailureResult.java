/*
 * Wraps the throwable that kept a value from being produced.
 */
package unnamed;

/**
 * Stands in for a value that could not be made.
 */
public final class FailureResult {
    public final Throwable exception;

    public FailureResult(Throwable exception) {
        this.exception = exception;
    }
}
