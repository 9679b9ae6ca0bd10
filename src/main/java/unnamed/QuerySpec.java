package unnamed;

/**
 * A query, named by the key of its source.
 */
public final class QuerySpec {
    public final QuerySource source;

    public QuerySpec(QuerySource source) {
        this.source = source;
    }
}
