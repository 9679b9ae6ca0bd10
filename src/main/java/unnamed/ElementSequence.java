/*
 * Implemented here by DerivedSequence, which derives one sequence from another, and by
 * EmptyElementSequence.
 */
package unnamed;

import java.util.Iterator;

/**
 * A lazily walked sequence: nothing is read until iterator() is walked, and each call walks it
 * anew.
 */
public interface ElementSequence {
    Iterator iterator();
}
