/*
 * A thread-safe ordered list: add and snapshot synchronize on the list, and close goes through
 * add.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A job's children and completion handlers in the order they were attached. Each add names its kind as
 * a bit (1: completion handler, 2: child); a ClosedMarker in the list refuses every later add of a kind
 * it forbids.
 */
public final class NodeList {
    public final ArrayList nodes = new ArrayList();

    /** Appends node unless the list is closed to its kind; answers whether it was added. */
    public synchronized boolean add(Object node, int kind) {
        // A linear scan in which any marker whose forbidden bits overlap kind refuses the node; a
        // marker forbidding 1 refuses handlers but still accepts children.
        for (Object n : nodes) {
            if (n instanceof ClosedMarker && (((ClosedMarker) n).forbidden & kind) != 0) {
                return false;
            }
        }
        nodes.add(node);
        return true;
    }

    /** Adds the marker under kind, so closing twice for the same kind leaves one marker. */
    public void close(ClosedMarker marker, int kind) {
        add(marker, kind);
    }

    public synchronized Object[] snapshot() {
        // Copies the list under the lock, so callers can iterate without holding it.
        return nodes.toArray();
    }
}
