package unnamed;

import java.util.List;

/**
 * Runs the query under key with the given arguments.
 */
public interface QueryRunner {
    Object run(Object key, List arguments);
}
