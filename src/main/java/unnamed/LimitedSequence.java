/*
 * Wraps another ElementSequence and caps how many elements each new iterator hands out.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Kind 1 (the only kind): the first count elements of the source. It stops pulling from the
 * source once count elements are out, so later elements are never read.
 */
public final class LimitedSequence implements ElementSequence {
    public final ElementSequence source;
    public final int count;
    public final int kind;

    public LimitedSequence(ElementSequence source, int count, int kind) {
        this.source = source;
        this.count = count;
        this.kind = kind;
    }

    @Override
    public Iterator iterator() {
        Iterator inner = source.iterator();
        return new Iterator() {
            int left = count;

            @Override
            public boolean hasNext() {
                // Testing left first stops inner.hasNext from being called once the cap is
                // reached; a count of 2 over a, b, c yields a and b and never touches c.
                return left > 0 && inner.hasNext();
            }

            @Override
            public Object next() {
                // A count of zero or less gives an empty iterator.
                if (left <= 0) {
                    throw new NoSuchElementException();
                }
                left--;
                return inner.next();
            }
        };
    }
}
