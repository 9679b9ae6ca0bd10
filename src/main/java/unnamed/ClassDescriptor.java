/*
 * Serializers and formats read a class's shape only through these calls, by element index from 0
 * to getSize() minus one.
 */
package unnamed;

import java.util.Set;

/**
 * Describes a serializable class: its name, kind and elements.
 */
public interface ClassDescriptor {
    String getName();

    DescriptorKind getKind();

    /** The number of elements. */
    int getSize();

    /**
     * Used in messages and descriptions, as by Checks.throwMissingFields and
     * DescriptorStrings.describe.
     */
    String getNameAt(int index);

    /** The index of the element named name, or -3 when there is none. */
    int indexOf(String name);

    /** The descriptor of the element at index. */
    ClassDescriptor getElementType(int index);

    /** Whether the element at index may be left out. */
    boolean isMarked(int index);

    boolean isInline();

    boolean isValueClass();

    /** The element names that indexOf knows. */
    Set getIndexedNames();
}
