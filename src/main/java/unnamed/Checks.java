/*
 * Small null-aware comparison and failure helpers; each throw method always throws and never
 * returns.
 */
package unnamed;

public final class Checks {
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static void throwUninitialized(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }

    /** Throws naming the descriptor's fields whose bits are set in expected but not in seen. */
    public static void throwMissingFields(int seen, int expected, ClassDescriptor descriptor) {
        java.util.List<String> missing = new java.util.ArrayList<>();
        // Bit i stands for element i of the descriptor: with expected 0b111 and seen 0b101 only
        // bit 1 remains, so the message names element 1.
        int bits = expected & ~seen;
        // An unsigned shift each round walks all 32 bits, so descriptors of up to 32 elements are
        // covered.
        for (int i = 0; i < 32; i++, bits >>>= 1) {
            if ((bits & 1) != 0) {
                missing.add(descriptor.getNameAt(i));
            }
        }
        throw new IllegalArgumentException("Fields " + missing + " are required for type " + descriptor.getName()
                + ", but they were missing");
    }
}
