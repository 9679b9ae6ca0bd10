/*
 * first returns the opening element without walking further; an empty collection throws rather
 * than giving null.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class CollectionOps {
    public static Object first(Iterable items) {
        for (Object item : items) {
            return item;
        }
        throw new NoSuchElementException("Collection is empty.");
    }
}
