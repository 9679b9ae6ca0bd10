/*
 * One hash-combining step for long fields.
 */
package unnamed;

public final class HashHelpers {
    /** Adds the long's hash, folded as (int) (v ^ v >>> 32), to the hash so far, then multiplies. */
    public static int mixLong(long value, int hash, int multiplier) {
        // Example: (1L << 32) | 5 folds to 4, and with hash 0 and multiplier 31 the result is 124.
        return (hash + (int) (value ^ value >>> 32)) * multiplier;
    }
}
