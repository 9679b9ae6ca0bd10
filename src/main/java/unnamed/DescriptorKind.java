/*
 * The name is kept for display only; equality and hashing never look at it.
 */
package unnamed;

/**
 * What a descriptor describes; kinds compare by identity.
 */
public final class DescriptorKind {
    public final String name;

    public DescriptorKind(String name) {
        this.name = name;
    }
}
