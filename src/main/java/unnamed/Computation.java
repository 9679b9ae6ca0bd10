/*
 * A single-method producer, used for lazily computed parts such as those in DescriptorInitializer.
 */
package unnamed;

/**
 * Work that produces a value.
 */
public interface Computation {
    Object compute();
}
