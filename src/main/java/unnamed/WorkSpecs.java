/*
 * Pairs a spec's id and generation into a new GenerationalId on each call.
 */
package unnamed;

public final class WorkSpecs {
    public static GenerationalId generationalId(WorkSpecRecord spec) {
        return new GenerationalId(spec.id, spec.generation);
    }
}
