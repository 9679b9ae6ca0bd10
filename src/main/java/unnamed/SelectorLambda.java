package unnamed;

/**
 * A lazy selection from a descriptor. 13 is the one defined: the descriptors of its type parameters,
 * which ClassDescriptorImpl compares in equals.
 */
public final class SelectorLambda implements Computation {
    public final int kind;
    public final ClassDescriptorImpl descriptor;

    public SelectorLambda(int kind, ClassDescriptorImpl descriptor) {
        this.kind = kind;
        this.descriptor = descriptor;
    }

    @Override
    public Object compute() {
        if (kind != 13) {
            throw new IllegalStateException("No selector " + kind);
        }
        SerializerSource source = descriptor.classKind;
        SerializerContext[] serializers = source == null ? new SerializerContext[0] : source.typeParameterSerializers();
        ClassDescriptor[] types = new ClassDescriptor[serializers.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = serializers[i].getDescriptor();
        }
        return types;
    }
}
