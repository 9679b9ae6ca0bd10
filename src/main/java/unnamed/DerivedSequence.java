/*
 * The laziness comes from the iterators: each call to iterator() opens a fresh source iterator and
 * applies the function only as elements are pulled. A function with side effects therefore runs
 * again on every walk. Every kind other than 2 maps, not only kind 0.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A sequence derived from another through a function, element by element as it is walked. Kind 2
 * keeps the elements for which the function answers Boolean.TRUE; the two-argument form (kind 0)
 * maps each element to the function's result.
 */
public final class DerivedSequence implements ElementSequence {
    public final ElementSequence source;
    public final UnaryFunction function;
    public final int kind;

    public DerivedSequence(ElementSequence source, UnaryFunction function) {
        this(source, function, 0);
    }

    public DerivedSequence(ElementSequence source, UnaryFunction function, int kind) {
        this.source = source;
        this.function = function;
        this.kind = kind;
    }

    @Override
    public Iterator iterator() {
        Iterator inner = source.iterator();
        // Mapping keeps the source's length, so hasNext simply defers to the source.
        if (kind != 2) {
            return new Iterator() {
                @Override
                public boolean hasNext() {
                    return inner.hasNext();
                }

                @Override
                public Object next() {
                    return function.apply(inner.next());
                }
            };
        }
        return new Iterator() {
            // The next kept element, found ahead by hasNext().
            Object found;
            boolean ready;

            @Override
            public boolean hasNext() {
                // The look-ahead keeps the match until next() takes it, so calling hasNext twice
                // skips nothing: with source [1, 2, 3] and an is-odd test, the first call consumes
                // 1 and keeps it.
                while (!ready && inner.hasNext()) {
                    Object candidate = inner.next();
                    // Only Boolean.TRUE keeps an element; FALSE, null or any other result drops
                    // it.
                    if (Boolean.TRUE.equals(function.apply(candidate))) {
                        found = candidate;
                        ready = true;
                    }
                }
                return ready;
            }

            @Override
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Clearing ready makes the next hasNext search past the element just returned.
                ready = false;
                return found;
            }
        };
    }
}
