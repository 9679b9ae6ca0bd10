package unnamed;

/**
 * Something a WrappingDelegate can wrap.
 */
public interface Delegate {
}
