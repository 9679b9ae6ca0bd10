/*
 * Holds only the processor reference it is built with, and no other state.
 */
package unnamed;

/** Asks the processor to start work; the token names the id (DispatchRunnable's default kind). */
public final class WorkStartCommand {
    public final WorkProcessor processor;

    public WorkStartCommand(WorkProcessor processor) {
        this.processor = processor;
    }
}
