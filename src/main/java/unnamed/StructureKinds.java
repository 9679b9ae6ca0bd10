package unnamed;

public final class StructureKinds {
    /** A class with named elements. */
    public static final DescriptorKind CLASS = new DescriptorKind("CLASS");
}
