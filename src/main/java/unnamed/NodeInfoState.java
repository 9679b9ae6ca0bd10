/*
 * An immutable text triple for a range, holding the current value, the minimum and the maximum,
 * each kept exactly as passed in.
 */
package unnamed;

/**
 * Semantic state of a view as text. Any of the three may be null.
 */
public final class NodeInfoState {
    public final String rangeValue;
    public final String rangeMin;
    public final String rangeMax;

    public NodeInfoState(String rangeValue, String rangeMin, String rangeMax) {
        this.rangeValue = rangeValue;
        this.rangeMin = rangeMin;
        this.rangeMax = rangeMax;
    }
}
