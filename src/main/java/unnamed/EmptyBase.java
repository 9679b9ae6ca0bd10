/*
 * Final AbstractBase subclass that adds nothing beyond what the base provides.
 */
package unnamed;

public final class EmptyBase extends AbstractBase {
}
