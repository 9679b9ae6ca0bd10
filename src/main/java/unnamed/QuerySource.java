package unnamed;

/**
 * Where a query comes from; key names it to the runner.
 */
public final class QuerySource {
    public final Object key;

    public QuerySource(Object key) {
        this.key = key;
    }
}
