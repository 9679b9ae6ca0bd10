package unnamed;

/**
 * Type of a field on the wire.
 */
public abstract class WireFieldType {
    public static final StringWireFieldType STRING = new StringWireFieldType();
    public static final MessageWireFieldType MESSAGE = new MessageWireFieldType();
}
