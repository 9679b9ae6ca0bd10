/*
 * Holds first, last and step without validating them; isEmpty derives emptiness from the three.
 */
package unnamed;

/**
 * The ints from first towards last in steps of step. The bounds are kept as given.
 */
public class IntProgression {
    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }

    /** Empty when first lies beyond last in the direction of the step. */
    public boolean isEmpty() {
        // Example: 5 to 1 with step 1 is empty, but with step -1 it is not.
        return step > 0 ? first > last : first < last;
    }
}
