/*
 * A single enum constant, so every empty sequence is the same object and each walk ends at once.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;

/** The sequence with no elements. */
public enum EmptyElementSequence implements ElementSequence {
    INSTANCE;

    @Override
    public Iterator iterator() {
        return Collections.emptyIterator();
    }
}
