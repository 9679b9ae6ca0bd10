package unnamed;

/**
 * A base class with no members of its own.
 */
public abstract class AbstractBase {
}
