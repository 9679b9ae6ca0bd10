/*
 * A single callback that decides whether one key event is consumed.
 */
package unnamed;

import android.view.KeyEvent;

public interface KeyEventListener {
    /** True when the event is taken; false lets the activity handle it. */
    boolean onKeyEvent(KeyEvent keyEvent);
}
