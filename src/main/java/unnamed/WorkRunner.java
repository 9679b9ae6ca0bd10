/*
 * Copies only executors and workSpec out of the params it is given; nothing else from them is
 * kept.
 */
package unnamed;

/** Runs one work spec; RunnerCoroutine does the run. */
public final class WorkRunner {
    public final WorkExecutors executors;
    public final WorkSpecRecord workSpec;

    public WorkRunner(WorkRunnerParams params) {
        this.executors = params.executors;
        this.workSpec = params.workSpec;
    }
}
