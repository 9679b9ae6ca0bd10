package unnamed;

/**
 * A function of one argument.
 */
public interface ResultCallback2 {
    Object apply(Object value);
}
