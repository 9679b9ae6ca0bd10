/*
 * All fields are final, yet tags is kept as the very list passed in, so changes made through
 * another reference show up here too.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.Callable;

/** A stored work spec. work runs the item and answers whether it should be rescheduled. */
public final class WorkSpecRecord {
    public final String id;
    public final int generation;
    public final List tags;
    public final Callable<Boolean> work;

    public WorkSpecRecord(String id, int generation, List tags, Callable<Boolean> work) {
        this.id = id;
        this.generation = generation;
        this.tags = tags;
        this.work = work;
    }
}
