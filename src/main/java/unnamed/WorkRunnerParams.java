/*
 * A plain mutable holder with public fields and no constructor: callers set each field, and any
 * field left unset stays null.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/** What a WorkRunner is built from. */
public final class WorkRunnerParams {
    public Context appContext;
    public Object configuration;
    public WorkExecutors executors;
    public WorkProcessor processor;
    public WorkDatabase workDatabase;
    public WorkSpecRecord workSpec;
    public List tags;
}
