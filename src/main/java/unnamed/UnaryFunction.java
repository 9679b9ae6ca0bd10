package unnamed;

/**
 * A function of one argument.
 */
public interface UnaryFunction {
    Object apply(Object value);
}
