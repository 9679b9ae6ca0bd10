package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The stored work specs, read through runInTransaction(). */
public final class WorkDatabase {
    /** Work spec id -> WorkSpecRecord. */
    public final Map specs = new HashMap();

    /** Runs the callable as one transaction (one at a time) and returns its result. */
    public synchronized Object runInTransaction(Callable callable) {
        try {
            return callable.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
