package unnamed;

/**
 * A job that other jobs can be made under.
 */
public interface CancellableJob {
    /** Links child under this job; the returned node is the child's handle on its parent. */
    ChildNode attachChild(BaseJob child);
}
