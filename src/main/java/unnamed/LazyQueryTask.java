/*
 * Runs a query on demand: each compute call takes the runner from the shared context and the
 * arguments current at that moment, so no result is kept between calls.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

/**
 * Computes a query result lazily from the current arguments.
 */
public final class LazyQueryTask extends LazyTaskBase implements Computation {
    public final QueryContext context;
    public final ArgumentSource argumentSource;
    public final QuerySpec spec;

    public LazyQueryTask(QueryContext context, ArgumentSource argumentSource, QuerySpec spec) {
        super(0);
        this.context = context;
        this.argumentSource = argumentSource;
        this.spec = spec;
    }

    @Override
    public final Object compute() {
        QueryRunner runner = context.runner;
        // A context without a runner fails here with NullPointerException before any arguments are
        // read.
        Objects.requireNonNull(runner);
        List arguments = argumentSource.getArguments();
        return runner.run(spec.source.key, arguments);
    }
}
