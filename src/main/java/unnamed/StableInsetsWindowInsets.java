/*
 * Wraps a platform WindowInsets and adds stable insets to the base implementation. Consuming
 * system-window or stable insets delegates to the platform object and converts the result with
 * toCompat, passing null as the second argument.
 */
package unnamed;

import android.view.WindowInsets;

public class StableInsetsWindowInsets extends WindowInsetsImpl {
    public InsetValues stableInsets = null;

    @Override
    public boolean isConsumed() {
        return this.platformInsets.isConsumed();
    }

    @Override
    public void setStableInsets(InsetValues stableInsets) {
        this.stableInsets = stableInsets;
    }

    public StableInsetsWindowInsets(CompatWindowInsets host, WindowInsets windowInsets) {
        super(host, windowInsets);
    }

    @Override
    public final InsetValues getStableInsets() {
        WindowInsets windowInsets = this.platformInsets;
        // Reads the four platform values only on first use and caches them. A value passed to
        // setStableInsets replaces the cache and is returned instead.
        if (this.stableInsets == null) {
            this.stableInsets = InsetValues.of(windowInsets.getStableInsetLeft(), windowInsets.getStableInsetTop(), windowInsets.getStableInsetRight(), windowInsets.getStableInsetBottom());
        }
        return this.stableInsets;
    }

    @Override
    public CompatWindowInsets consumeSystemWindowInsets() {
        return CompatWindowInsets.toCompat(this.platformInsets.consumeSystemWindowInsets(), null);
    }

    @Override
    public CompatWindowInsets consumeStableInsets() {
        return CompatWindowInsets.toCompat(this.platformInsets.consumeStableInsets(), null);
    }
}
