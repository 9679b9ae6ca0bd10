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
    public final void ensureCapacity(int i) {
        // Growth is the larger of the request and double the current length, as in IntArrayList.
        char[] cArr = this.buffer;
        if (cArr.length < i) {
            int doubled = cArr.length * 2;
            if (i < doubled) {
                i = doubled;
            }
            this.buffer = Arrays.copyOf(cArr, i);
        }
    }

    @Override
    public final Object value() {
        return Arrays.copyOf(this.buffer, this.length);
    }
}
