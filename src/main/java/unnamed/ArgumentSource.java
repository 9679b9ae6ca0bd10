/*
 * Implementations hand back a query's current arguments as an untyped list.
 */
package unnamed;

import java.util.List;

/**
 * Gives the current arguments of a query.
 */
public interface ArgumentSource {
    List getArguments();
}
