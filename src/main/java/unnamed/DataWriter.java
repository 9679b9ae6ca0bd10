/*
 * Writing is push-based: each value follows an encodeElement call that names its index.
 */
package unnamed;

/**
 * The format values are written to.
 */
public interface DataWriter {
    /** Starts the element at index of descriptor; its value is written next. */
    void encodeElement(ElementDescriptor descriptor, int index);

    void encodeChar(char value);
}
