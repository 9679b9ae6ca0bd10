/*
 * Immutable pair of a ValueKind and a boolean; DEFAULT pairs ValueKind.DEFAULT with false.
 */
package unnamed;

public final class ValueWithFlag {
    public static final ValueWithFlag DEFAULT = new ValueWithFlag(ValueKind.DEFAULT, false);
    public final boolean enabled;
    public final ValueKind value;

    public ValueWithFlag(ValueKind value, Boolean bool) {
        this.value = value;
        // Unboxing means a null Boolean throws NullPointerException.
        this.enabled = bool.booleanValue();
    }
}
