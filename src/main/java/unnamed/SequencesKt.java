package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SequencesKt {
    /** Walks the sequence once into a new ArrayList. */
    public static List toList(ElementSequence sequence) {
        ArrayList list = new ArrayList();
        for (Iterator it = sequence.iterator(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }
}
