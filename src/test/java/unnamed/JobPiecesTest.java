/*
 * Exercises job-completion helpers: finishing a job in two steps, a completion check that walks up
 * to ancestors, a parent that waits on each child before it completes, and small name and task
 * types. A child is attached with child.complete(parent), which sets its parentHandle. Jobs are
 * finished here only through the finish helper, so each test controls the order in which jobs end.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class JobPiecesTest {
    /**
     * Runs the two completion steps in order: finalizeState builds the final state from a fresh
     * context over the job's own list, then afterCompletion acts on that state.
     */
    private static void finish(BaseJob job, Object value) {
        job.afterCompletion(job.finalizeState(new CompletionContext(job.list), value));
    }

    @Test
    public void settledFutureAsksItsAncestors() {
        BaseJob root = new BaseJob(true);
        BaseJob middle = new BaseJob(true);
        middle.complete(root);
        // middle is never finished itself; the future turns true only after root, its parent, is
        // finished.
        assertFalse(new SettledFuture(middle).isCompleted());
        finish(root, "done");
        assertTrue(new SettledFuture(middle).isCompleted());
        // With no job at all the future reports not completed.
        assertFalse(new SettledFuture(null).isCompleted());
    }

    @Test
    public void parentWaitsOnEachUnfinishedChildThenCompletes() {
        BaseJob parent = new BaseJob(true);
        List<Object> ends = new ArrayList<>();
        // A non-cancellable node on the parent records each failure call, so the count checked
        // below shows how often the parent's completion reached it.
        parent.list.add(new CompletionNode() {
            public boolean isCancellable() { return false; }
            public void onFailure(Throwable exception) { ends.add(exception); }
        }, 1);
        BaseJob[] kids = {new BaseJob(true), new BaseJob(true), new BaseJob(true)};
        for (BaseJob kid : kids) {
            kid.complete(parent);
        }
        finish(kids[0], null);
        finish(kids[2], null);
        // Resuming from kids[0]'s handle moves the parent on to its remaining children; kids[1] is
        // still running, so the parent keeps waiting.
        new ResumeOnFailure(parent, new CompletionContext(parent.list), (ChildNode) kids[0].parentHandle, "p").onFailure(null);
        assertFalse(parent.isCompleted());
        // The last child is done already: it is passed over.
        finish(kids[1], null);
        assertTrue(parent.isCompleted());
        // The node was told exactly once, although three children ended.
        assertEquals(1, ends.size());
        // Closed to children: a late one is not waited on.
        BaseJob late = new BaseJob(true);
        late.complete(parent);
        assertFalse(parent.list.nodes.contains(late.parentHandle));
    }

    @Test
    public void refreshNamesAreAllEqual() {
        RefreshCoroutineName a = new RefreshCoroutineName();
        RefreshCoroutineName b = new RefreshCoroutineName();
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // Every instance shares the one static KEY.
        assertSame(RefreshCoroutineName.KEY, b.key);
        assertNotEquals(a, a.toString());
        assertEquals("CoroutineName(Room Invalidation Tracker Refresh)", a.toString());
    }

    @Test
    public void delegatingTaskCompletesItsStatesOwner() {
        TaskState state = new TaskState();
        state.owner = new DelegatingTask();
        // Constructing with a state completes the task held in state.owner.
        DelegatingTask made = new DelegatingTask(state);
        assertTrue(state.owner.completed);
        state.owner = made;
        new DelegatingTask(state);
        new DelegatingTask(state);
        // After owner is swapped to made, the later constructions complete made.
        assertTrue(made.completed);
    }
}
