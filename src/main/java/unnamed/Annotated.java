/*
 * Both lookups return untyped lists, so callers cast the annotations they read.
 */
package unnamed;

import java.util.List;

/**
 * Something that carries annotations, on itself and on each element.
 */
public interface Annotated {
    List getAnnotations();

    List getAnnotationsAt(int index);
}
