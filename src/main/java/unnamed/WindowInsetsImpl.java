package unnamed;

import android.view.WindowInsets;

/**
 * The platform-backed implementation behind a CompatWindowInsets.
 */
public abstract class WindowInsetsImpl {
    /** The compat insets this implementation backs; null when wrapped with no host. */
    public final CompatWindowInsets host;
    public final WindowInsets platformInsets;

    public WindowInsetsImpl(CompatWindowInsets host, WindowInsets insets) {
        this.host = host;
        this.platformInsets = insets;
    }

    public abstract boolean isConsumed();

    public abstract void setStableInsets(InsetValues stableInsets);

    public abstract InsetValues getStableInsets();

    public abstract CompatWindowInsets consumeSystemWindowInsets();

    public abstract CompatWindowInsets consumeStableInsets();
}
