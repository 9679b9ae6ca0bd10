package unnamed;

/**
 * A text field.
 */
public final class StringWireFieldType extends WireFieldType {
}
