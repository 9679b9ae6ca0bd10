/*
 * Growable int buffer: values holds the storage and count says how many leading slots are in use.
 */
package unnamed;

import java.util.Arrays;

public final class IntArrayList extends PrimitiveArrayBuilder {

    public int[] values;

    public int count;

    @Override
    public final int size() {
        return this.count;
    }

    @Override
    public final void ensureCapacity(int capacity) {
        // Grows to the larger of the request and double the length: length 4 with request 5 gives
        // 8, request 10 gives 10.
        if (this.values.length < capacity) {
            int doubled = this.values.length * 2;
            if (capacity < doubled) {
                capacity = doubled;
            }
            this.values = Arrays.copyOf(this.values, capacity);
        }
    }

    @Override
    public final Object value() {
        return Arrays.copyOf(this.values, this.count);
    }
}
