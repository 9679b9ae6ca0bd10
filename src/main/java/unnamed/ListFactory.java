/*
 * listOf returns the fixed-size Arrays.asList view backed by the array; mutableListOf copies the
 * items into a growable ArrayList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ListFactory {
    public static List listOf(Object[] items) {
        return Arrays.asList(items);
    }

    public static ArrayList mutableListOf(Object[] items) {
        return new ArrayList(Arrays.asList(items));
    }
}
