/*
 * Helpers that copy an iterable into a list or join it into text.
 */
package unnamed;

import java.util.ArrayList;

public final class IterableUtils {
    public static ArrayList toList(Iterable items) {
        // Copies in iteration order; an empty iterable gives an empty list.
        ArrayList list = new ArrayList();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }

    /**
     * Joins the items' texts with the separator. Bit n of defaults set means argument n takes its
     * default: 62 keeps only the separator, with no prefix, postfix or transform.
     */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, UnaryFunction transform, int defaults) {
        StringBuilder text = new StringBuilder((defaults & 2) != 0 ? "" : prefix);
        int count = 0;
        for (Object item : items) {
            if (count++ > 0) {
                text.append(separator);
            }
            // With bit 16 set, the item is appended through String.valueOf, so null becomes the
            // text null; items 1 and 2 with separator ", " and defaults 62 give "1, 2".
            text.append((defaults & 16) != 0 ? item : transform.apply(item));
        }
        return text.append((defaults & 4) != 0 ? "" : postfix).toString();
    }
}
