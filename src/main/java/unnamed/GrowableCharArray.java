/*
 * A char buffer whose used length can be smaller than its capacity; value copies out only the used
 * part.
 */
package unnamed;

import java.util.Arrays;

public final class GrowableCharArray extends PrimitiveArrayBuilder {

    public char[] buffer;

    public int length;

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    public final void ensureCapacity(int capacity) {
        // Growth is the larger of the request and double the current length, as in IntArrayList.
        if (this.buffer.length < capacity) {
            // Example: with capacity 8, a request for 10 doubles to 16, so the buffer grows to 16;
            // a request for 20 is used as it stands.
            int doubled = this.buffer.length * 2;
            if (capacity < doubled) {
                capacity = doubled;
            }
            this.buffer = Arrays.copyOf(this.buffer, capacity);
        }
    }

    @Override
    public final Object value() {
        return Arrays.copyOf(this.buffer, this.length);
    }
}
