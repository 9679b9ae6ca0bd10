/*
 * Forwards every key event to the wrapped dispatcher and returns its handled flag unchanged.
 */
package unnamed;

import android.view.KeyEvent;

public final class KeyEventAdapter implements KeyEventListener {
    public final KeyDispatcher keyHandler;

    public KeyEventAdapter(KeyDispatcher keyHandler) {
        this.keyHandler = keyHandler;
    }

    @Override
    public final boolean onKeyEvent(KeyEvent keyEvent) {
        return this.keyHandler.handleKeyEvent(keyEvent);
    }
}
