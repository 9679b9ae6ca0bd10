package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts work items (DispatchRunnable's default kind) and keeps the runners that are running.
 * runners and workRuns are read and changed only while lock is held.
 */
public final class WorkProcessor {
    public static final String TAG = "WorkProcessor";

    public final Object lock = new Object();

    public final Context context;

    /** Handed to every runner unchanged. */
    public final Object configuration;

    public final WorkExecutors executors;

    public final WorkDatabase workDatabase;

    /** Work spec id -> the WorkRunner running it. */
    public final Map runners = new HashMap();

    /** Work spec id -> Set of the RunTokens served by its running runner. */
    public final Map workRuns = new HashMap();

    /** WorkExecutionListeners, told of each id once it ran or could not run. */
    public final List executionListeners = new ArrayList();

    public WorkProcessor(Context context, Object configuration, WorkExecutors executors, WorkDatabase workDatabase) {
        this.context = context;
        this.configuration = configuration;
        this.executors = executors;
        this.workDatabase = workDatabase;
    }

    public WorkRunner findRunner(String workSpecId) {
        return (WorkRunner) runners.get(workSpecId);
    }

    /** Drops the runner and its tokens, so the id can be started again. */
    public WorkRunner removeRunner(String workSpecId) {
        workRuns.remove(workSpecId);
        return (WorkRunner) runners.remove(workSpecId);
    }
}
