/*
 * Adapts an Iterable to ElementSequence; each iterator call asks the source again, so the sequence
 * can be walked more than once if the source allows it.
 */
package unnamed;

import java.util.Iterator;

/** Kind 0 (the only kind) walks an Iterable, such as a map's entry set, as a sequence. */
public final class IterableSequence implements ElementSequence {
    public final int kind;
    public final Iterable source;

    public IterableSequence(int kind, Iterable source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public Iterator iterator() {
        return source.iterator();
    }
}
