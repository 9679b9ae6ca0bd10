package unnamed;

/**
 * Where queries are run; runner is set by the caller before the first query.
 */
public final class QueryContext {
    public QueryRunner runner;
}
