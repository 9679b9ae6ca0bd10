package unnamed;

/**
 * Holds the entry descriptor for string-to-message maps, built once when the class loads.
 */
public abstract class ResumeDataTypes {
    /** Default entry of a map from string keys to message values. */
    public static final EntryDescriptor DEFAULT_ENTRY;

    static {
        StringWireFieldType keyType = WireFieldType.STRING;
        MessageWireFieldType valueType = WireFieldType.MESSAGE;
        ValueMessage defaultValue = ValueMessage.getDefaultInstance();
        DEFAULT_ENTRY = new EntryDescriptor(keyType, valueType, defaultValue);
    }
}
