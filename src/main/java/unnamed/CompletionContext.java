/*
 * Holds one list, fixed at creation, that finalizeState closes to completion handlers.
 */
package unnamed;

/**
 * A finishing job's state: the list of the children it still waits on.
 */
public final class CompletionContext {
    public final NodeList list;

    public CompletionContext(NodeList list) {
        this.list = list;
    }
}
