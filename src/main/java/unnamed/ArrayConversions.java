/*
 * Copies an array into a LinkedHashSet, which drops duplicates but keeps first-seen order: {b, a,
 * b} gives [b, a].
 */
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ArrayConversions {
    public static Set toSet(Object[] items) {
        return new LinkedHashSet(Arrays.asList(items));
    }
}
