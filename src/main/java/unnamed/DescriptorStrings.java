/*
 * Builds a one-line description from a descriptor: a descriptor named Point with elements x and y
 * gives "Point(x, y)", and one with no elements gives "Point()".
 */
package unnamed;

public final class DescriptorStrings {
    /** The name with the element names in order, as "Name(a, b)"; element types are not resolved. */
    public static String describe(ClassDescriptor descriptor) {
        StringBuilder text = new StringBuilder(descriptor.getName()).append('(');
        for (int i = 0; i < descriptor.getSize(); i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(descriptor.getNameAt(i));
        }
        return text.append(')').toString();
    }
}
