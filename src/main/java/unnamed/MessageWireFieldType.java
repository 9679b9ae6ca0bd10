package unnamed;

/**
 * A field holding a nested message.
 */
public final class MessageWireFieldType extends WireFieldType {
}
