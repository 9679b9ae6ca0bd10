/*
 * An immutable value object: the constructor sets the three final fields once and stores them as
 * given, without checking for null.
 */
package unnamed;

/**
 * Describes the entries of a map field: the wire types of key and value, and the value an absent
 * value reads as.
 */
public final class EntryDescriptor {
    public final WireFieldType keyType;
    public final WireFieldType valueType;
    public final Object defaultValue;

    public EntryDescriptor(WireFieldType keyType, WireFieldType valueType, Object defaultValue) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.defaultValue = defaultValue;
    }
}
