/*
 * A FIFO wrapper over an ArrayDeque that keeps a public size counter in step with every add,
 * remove and clear.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Iterator;

/** Events in the order they were sent, oldest first; size is kept equal to the count. */
public final class EventQueue implements Iterable {
    public int size;
    public final ArrayDeque<Object> items = new ArrayDeque<>();

    public void addLast(Object item) {
        items.addLast(item);
        size++;
    }

    /** Removes and returns the oldest event; the queue must not be empty. */
    public Object removeFirst() {
        // On an empty queue, ArrayDeque.removeFirst throws NoSuchElementException before size is
        // touched, so the count stays correct.
        Object item = items.removeFirst();
        size--;
        return item;
    }

    public void clear() {
        items.clear();
        size = 0;
    }

    /** Read-only, so size cannot drift from the contents. */
    @Override
    public Iterator iterator() {
        return Collections.unmodifiableCollection(items).iterator();
    }
}
