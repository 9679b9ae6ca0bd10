/*
 * Wraps a platform WindowInsets in a StableInsetsWindowInsets built at construction. Every method
 * forwards to that impl, so the wrapper keeps no inset state of its own, and the consume methods
 * return whatever wrapper the impl builds.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * Window insets behind one interface; each call goes to the platform-backed impl.
 */
public final class CompatWindowInsets {
    public final WindowInsetsImpl impl;
    /** The view the insets were dispatched to, or null. */
    public final View hostView;

    private CompatWindowInsets(WindowInsets insets, View hostView) {
        this.hostView = hostView;
        // hostView is assigned first, so the impl built with this wrapper can already see it.
        this.impl = new StableInsetsWindowInsets(this, insets);
    }

    /**
     * The only way to build one, as the constructor is private.
     */
    public static CompatWindowInsets toCompat(WindowInsets insets, View hostView) {
        return new CompatWindowInsets(insets, hostView);
    }

    public boolean isConsumed() {
        return impl.isConsumed();
    }

    public void setStableInsets(InsetValues stableInsets) {
        impl.setStableInsets(stableInsets);
    }

    public InsetValues getStableInsets() {
        return impl.getStableInsets();
    }

    public CompatWindowInsets consumeSystemWindowInsets() {
        return impl.consumeSystemWindowInsets();
    }

    public CompatWindowInsets consumeStableInsets() {
        return impl.consumeStableInsets();
    }
}
