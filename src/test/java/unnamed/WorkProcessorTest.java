/*
 * Drives a WorkProcessor whose background dispatcher only records runnables, so each test decides
 * when work runs; reports are delivered when the main looper is idled. Specs are put straight into
 * the in-memory database and started through a DispatchRunnable carrying a WorkStartCommand. An
 * execution listener hears the end of every run as the id, the generation and whether to
 * reschedule. The last test uses the same DispatchRunnable with a request callback to fail a
 * queued request.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkProcessorTest {
    private final List<Runnable> dispatched = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();
    private final WorkProcessor processor = new WorkProcessor(RuntimeEnvironment.getApplication(), null,
            new WorkExecutors(new MainThreadExecutor(), new TaskDispatcher(dispatched::add)), new WorkDatabase());

    {
        // Records each report as id, generation and the reschedule flag, for example a0=false.
        processor.executionListeners.add((WorkExecutionListener) (id, reschedule) ->
                heard.add(id.workSpecId + id.generation + "=" + reschedule));
    }

    private void store(String id, int generation, Callable<Boolean> work) {
        processor.workDatabase.specs.put(id, new WorkSpecRecord(id, generation, Collections.emptyList(), work));
    }

    private RunToken start(String id, int generation) {
        RunToken token = new RunToken(new GenerationalId(id, generation));
        // The start command runs at once on the test thread; the token carries the id and the
        // generation.
        new DispatchRunnable(new WorkStartCommand(processor), token, null, 8).run();
        return token;
    }

    private void runDispatchedThenMain() {
        // Runs a snapshot of the recorded tasks, clears the list, then idles the main looper so
        // the reports queued by those tasks are delivered.
        for (Runnable r : new ArrayList<>(dispatched)) r.run();
        dispatched.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startRunsEachItemOnTheDispatcherAndReportsOnMain() {
        store("a", 0, () -> false);
        store("b", 0, () -> { throw new IllegalStateException("work failed"); });
        start("a", 0);
        start("b", 0);
        start("unknown", 0);
        // Registered and handed to the dispatcher; nothing has run or been heard yet.
        assertEquals(2, processor.runners.size());
        assertEquals(2, dispatched.size());
        assertTrue(heard.isEmpty());

        runDispatchedThenMain();
        // A failed run asks to be rescheduled; the unknown id is reported as not run.
        assertEquals(List.of("unknown0=false", "a0=false", "b0=true"), heard);
        assertNull(processor.findRunner("a"));
        assertNull(processor.findRunner("b"));
        // Finished runners and their run tokens are removed.
        assertTrue(processor.workRuns.isEmpty());
    }

    @Test
    public void sameGenerationJoinsAndOtherGenerationsAreRefused() {
        store("a", 1, () -> false);
        store("b", 1, () -> false);
        RunToken first = start("a", 1);
        RunToken second = start("a", 1);
        // An older generation of an id that is running is refused and reported as not rescheduled.
        start("a", 0); // a runner of generation 1 is running
        start("b", 0); // stored spec is of generation 1
        // The second start with the same generation joins the running one: both tokens are kept,
        // and nothing more is dispatched.
        assertEquals(Set.of(first, second), processor.workRuns.get("a"));
        assertEquals(1, dispatched.size());
        assertNull(processor.findRunner("b"));

        runDispatchedThenMain();
        // Refusals are reported before the running work ends.
        assertEquals(List.of("a0=false", "b0=false", "a1=false"), heard);
    }

    @Test
    public void failureFinishesOnlyTheQueuesCurrentRequest() throws Exception {
        for (int i = 0; i < 2; i++) {
            RequestQueue queue = new RequestQueue();
            PendingRequest pending = new PendingRequest(new Request());
            queue.current = pending;
            RequestCallback callback = new RequestCallback(queue);
            Throwable error = new IllegalStateException("failed " + i);

            // A failure for a request other than the queue's current one is ignored.
            new DispatchRunnable(callback, new Request(), new FailureOutcome(error), 7).run();
            assertSame(pending, queue.current);
            assertFalse(pending.result.isDone());

            // A failure for the matching request finishes its future with that exact error and
            // clears current.
            new DispatchRunnable(callback, pending.request, new FailureOutcome(error), 7).run();
            assertNull(queue.current);
            try {
                pending.result.get();
                fail();
            } catch (ExecutionException e) {
                assertSame(error, e.getCause());
            }
        }
    }
}
