/*
 * Passed to the reader and writer for each array element, carrying only the element's descriptor.
 */
package unnamed;

/**
 * Describes an array by the descriptor of its elements.
 */
public final class ElementDescriptor {
    public final ClassDescriptor element;

    public ElementDescriptor(ClassDescriptor element) {
        this.element = element;
    }
}
