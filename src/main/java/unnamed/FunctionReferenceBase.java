/*
 * A base class that only stores the five values its constructor receives; subclasses read them
 * through the public final fields, and nothing here checks or derives anything.
 */
package unnamed;

/**
 * A reference to a named function: how many arguments it takes, the class that declares it, its
 * name, its signature and flags, all held as given.
 */
public abstract class FunctionReferenceBase {
    public final int arity;
    public final Class owner;
    public final String name;
    public final String signature;
    public final int flags;

    public FunctionReferenceBase(int arity, Class owner, String name, String signature, int flags) {
        this.arity = arity;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
    }
}
