/*
 * Runs as a Callable that an executor can run. The tags list it is given is filled in place, so
 * whoever owns that list sees the spec's tags only after call returns.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.Callable;

/** Reads the spec stored under the id (null when there is none) and adds its tags to the given list. */
public final class WorkSpecLookup implements Callable {
    public final WorkProcessor processor;
    public final List tags;
    public final String id;

    public WorkSpecLookup(WorkProcessor processor, List tags, String id) {
        this.processor = processor;
        this.tags = tags;
        this.id = id;
    }

    @Override
    public Object call() {
        WorkSpecRecord spec = (WorkSpecRecord) processor.workDatabase.specs.get(id);
        if (spec != null) {
            // addAll throws if the spec's own tags list is null.
            tags.addAll(spec.tags);
        }
        return spec;
    }
}
