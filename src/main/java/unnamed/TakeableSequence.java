package unnamed;

/**
 * A sequence that can cut itself to its first count elements. listObjects uses take() when the
 * sequence offers it and wraps it in a LimitedSequence otherwise.
 */
public interface TakeableSequence {
    ElementSequence take(int count);
}
