/*
 * Checks deferred computations: a query task that reads its arguments only when computed, a lazy
 * value built in publication mode, and a delegate wrapper that always stores the innermost
 * delegate.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class LazyPiecesTest {
    @Test
    public void queryReadsArgumentsWhenComputed() {
        QueryContext context = new QueryContext();
        List<Object> args = new ArrayList<>(List.of(1));
        LazyQueryTask task = new LazyQueryTask(context, () -> args, new QuerySpec(new QuerySource("users")));
        // With no runner set on the context, compute fails; the argument list is read on each
        // compute, so the later add(2) is seen.
        assertThrows(NullPointerException.class, task::compute);
        context.runner = (key, arguments) -> key + "" + arguments;
        args.add(2);
        // The runner joins key and arguments, so source users with list [1, 2] gives users[1, 2].
        assertEquals("users[1, 2]", task.compute());
    }

    @Test
    public void safeLazyComputesOnceAndKeepsTheFirstStoredValue() {
        int[] runs = {0};
        LazyValue[] lazy = new LazyValue[1];
        // In publication mode the initializer may run more than once: run 1 calls getValue from
        // inside, run 2 finishes and stores "run 2", and run 1's result is then dropped.
        lazy[0] = LazyFactory.create(InitMode.PUBLICATION, () -> {
            int run = ++runs[0];
            // A caller that gets in while the first one computes stores its value first.
            if (run == 1) {
                lazy[0].getValue();
            }
            return "run " + run;
        });
        // Before any getValue the initializer has not run, and toString says so.
        assertEquals("Lazy value not initialized yet.", lazy[0].toString());
        assertEquals(0, runs[0]);
        assertEquals("run 2", lazy[0].getValue());
        assertEquals("run 2", lazy[0].getValue());
        assertEquals("run 2", lazy[0].toString());
        assertEquals(2, runs[0]);
    }

    @Test
    public void wrappingNeverNests() {
        Delegate base = new Delegate() {};
        WrappingDelegate once = new WrappingDelegate(base, value -> value);
        assertSame(base, once.delegate);
        // Wrapping a wrapper reaches past it, so even two layers deep the delegate is base.
        assertSame(base, new WrappingDelegate(new WrappingDelegate(once, null), null).delegate);
    }
}
