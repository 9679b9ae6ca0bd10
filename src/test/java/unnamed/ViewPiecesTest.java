/*
 * Tests view helpers under Robolectric: filling accessibility nodes for the spinner and progress
 * variants, converting platform window insets to the compat wrapper, SearchView tasks chosen by
 * action number, and a settings holder that passes changed values to its listeners through an
 * executor.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.MatrixCursor;
import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.RangeInfo;
import androidx.appcompat.widget.SearchView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewPiecesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fills a fresh node from a state of value, minimum and maximum strings, using the populator
     * for the given variant.
     */
    private static AccessibilityNodeInfo populate(int variant, String value, String min, String max) {
        AccessibilityNodeInfo node = new AccessibilityNodeInfo();
        new AccessibilityInfoPopulator(variant).populateNodeInfo(node, new NodeInfoState(value, min, max));
        return node;
    }

    /**
     * Compares exactly, with zero tolerance; type 1 is RangeInfo.RANGE_TYPE_FLOAT.
     */
    private static void assertRange(RangeInfo r, int type, float min, float max, float current) {
        assertEquals(type, r.getType());
        assertEquals(min, r.getMin(), 0f);
        assertEquals(max, r.getMax(), 0f);
        assertEquals(current, r.getCurrent(), 0f);
    }

    @Test
    public void spinnersAndProgressRanges() {
        // Variants 0 and 1 both become spinners that open a popup and carry no range, whatever the
        // numbers.
        for (int variant = 0; variant < 2; variant++) {
            AccessibilityNodeInfo node = populate(variant, "5", "1", "9");
            assertEquals("android.widget.Spinner", node.getClassName());
            assertTrue(node.canOpenPopup());
            assertNull(node.getRangeInfo());
        }
        AccessibilityNodeInfo bar = populate(2, "5", "1", "9");
        assertEquals("android.widget.ProgressBar", bar.getClassName());
        // The strings are parsed as floats: value 5 between 1 and 9.
        assertRange(bar.getRangeInfo(), 1, 1f, 9f, 5f);
        // Open sides: a missing minimum and an unparsable maximum.
        assertRange(populate(7, "5", null, "x").getRangeInfo(), 1, Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY, 5f);
    }

    @Test
    public void progressWithoutUsableValue() {
        // SDK 35: an unparsable value gives an all-zero float range; no value gives no range.
        assertRange(populate(2, "n/a", "0", "10").getRangeInfo(), 1, 0f, 0f, 0f);
        assertNull(populate(2, null, "0", "10").getRangeInfo());
    }

    @Test
    public void stableInsetsAndConsumeCalls() {
        WindowInsets platform = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(5, 6, 7, 8))
                .setStableInsets(Insets.of(1, 2, 3, 4)).build();
        // Wraps the platform insets with no view attached.
        CompatWindowInsets compat = CompatWindowInsets.toCompat(platform, null);
        InsetValues stable = compat.getStableInsets();
        assertEquals(List.of(1, 2, 3, 4), List.of(stable.left, stable.top, stable.right, stable.bottom));
        // The stable insets are converted once, and the same object comes back on later calls
        // until setStableInsets replaces it.
        assertSame(stable, compat.getStableInsets());
        InsetValues set = InsetValues.of(9, 9, 9, 9);
        compat.setStableInsets(set);
        assertSame(set, compat.getStableInsets());

        CompatWindowInsets consumed = compat.consumeSystemWindowInsets();
        // Consuming returns a new wrapper whose platform insets have zero system window insets.
        assertNotSame(compat, consumed);
        assertEquals(0, consumed.impl.platformInsets.getSystemWindowInsetLeft());
        CompatWindowInsets stableGone = consumed.consumeStableInsets();
        // After the stable insets are consumed as well, the wrapper's impl points back at that
        // same wrapper as its host.
        assertSame(stableGone, stableGone.impl.host);
    }

    @Test
    public void searchViewTaskActions() {
        SearchView view = new SearchView(app);
        view.setFocusableInTouchMode(true);
        assertTrue(view.requestFocus());
        // Action 0 on a focused view marks its focused state.
        new SearchViewTask(view, 0).run();
        assertTrue(view.focusedState);

        MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
        view.mSuggestionsAdapter = new SearchSuggestionAdapter();
        view.mSuggestionsAdapter.setSource(cursor);
        // Action 1 with a suggestion adapter drops its source and closes the cursor.
        new SearchViewTask(view, 1).run();
        assertNull(view.mSuggestionsAdapter.source);
        assertTrue(cursor.isClosed());
        // A plain adapter keeps its source.
        view.mSuggestionsAdapter = new SearchAdapter();
        view.mSuggestionsAdapter.setSource(cursor);
        new SearchViewTask(view, 2).run();
        assertSame(cursor, view.mSuggestionsAdapter.source);
    }

    @Test
    public void changedSettingReachesListenersInOrder() {
        List<Runnable> queued = new ArrayList<>();
        // The executor only collects tasks in queued, so delivery happens when the test runs them;
        // readValue and the listening hooks are stubbed out.
        ObservableSettingsHolder holder = new ObservableSettingsHolder(app, new ExecutorProvider(queued::add)) {
            public Object readValue() { return null; }
            public void startListening() {}
            public void stopListening() {}
        };
        List<String> seen = new ArrayList<>();
        holder.listeners.add((UnaryFunction) v -> seen.add("a" + v));
        holder.listeners.add((UnaryFunction) v -> seen.add("b" + v));
        // setValue schedules one delivery and calls no listener on the spot.
        holder.setValue("on");
        assertTrue(seen.isEmpty());
        queued.remove(0).run();
        // The one queued task calls every listener, in the order they were added.
        assertEquals(List.of("aon", "bon"), seen);
        // Setting the value it already holds queues nothing.
        holder.setValue("on");
        assertTrue(queued.isEmpty());
    }
}
