/*
 * Pairs a work spec id with a generation number.
 */
package unnamed;

/** A work spec id and its generation; a spec's generation grows each time the spec is replaced. */
public final class GenerationalId {
    public final String workSpecId;
    public final int generation;

    public GenerationalId(String workSpecId, int generation) {
        this.workSpecId = workSpecId;
        this.generation = generation;
    }

    @Override
    public String toString() {
        // The text form uses the name WorkGenerationalId, for example
        // WorkGenerationalId(workSpecId=abc, generation=2).
        return "WorkGenerationalId(workSpecId=" + workSpecId + ", generation=" + generation + ")";
    }
}
