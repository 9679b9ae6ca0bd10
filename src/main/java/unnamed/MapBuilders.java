/*
 * Builds ordered maps.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class MapBuilders {
    /** A map of the pairs in their order; a later pair replaces an earlier one of the same key. */
    public static LinkedHashMap mapOf(KeyValue... pairs) {
        // A repeated key keeps its first position: the pairs a=1, b=2, a=3 give a=3, b=2.
        LinkedHashMap map = new LinkedHashMap();
        for (KeyValue pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
