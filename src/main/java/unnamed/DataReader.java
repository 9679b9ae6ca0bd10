/*
 * Reading is pull-based: callers ask for the next element index, read its value, and repeat until
 * DONE.
 */
package unnamed;

/**
 * The format values are read from.
 */
public interface DataReader {
    /** What readElementIndex answers when no element is left. */
    int DONE = -1;

    /** The index of the next element of descriptor, or DONE. */
    int readElementIndex(ElementDescriptor descriptor);

    char readChar();
}
