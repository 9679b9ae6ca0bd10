package unnamed;

import java.util.concurrent.Callable;

/**
 * The body that launchFuture runs for a runner: the spec's work, whose answer is the reschedule flag.
 * A failure of the work is left to the future, whose reader counts it as "reschedule".
 */
public final class RunnerCoroutine implements Callable<Boolean> {
    public final WorkRunner runner;

    /** completion and arity have the shape of a suspend lambda; launchFuture gives neither a use. */
    public RunnerCoroutine(WorkRunner runner, Object completion, int arity) {
        this.runner = runner;
    }

    @Override
    public Boolean call() throws Exception {
        return runner.workSpec.work.call();
    }
}
