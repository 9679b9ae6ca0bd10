/*
 * Coroutine context element, registered under the static KEY, that carries one fixed name;
 * equality, hashing and text output all derive from that name alone.
 */
package unnamed;

/**
 * Coroutine name that identifies the invalidation tracker refresh coroutine.
 */
public final class RefreshCoroutineName extends ContextElementBase {
    public static final IndexedKey KEY = new IndexedKey(15);
    public final String name;

    public RefreshCoroutineName() {
        super(KEY);
        // Every instance gets this same constant, so any two instances compare equal and share a
        // hash code.
        name = "Room Invalidation Tracker Refresh";
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RefreshCoroutineName)) {
            return false;
        }
        RefreshCoroutineName that = (RefreshCoroutineName) other;
        if (!Checks.areEqual(name, that.name)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return name.hashCode();
    }

    @Override
    public final String toString() {
        return "CoroutineName(" + name + ")";
    }
}
