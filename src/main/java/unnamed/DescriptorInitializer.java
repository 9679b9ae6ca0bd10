/*
 * compute() rebuilds its value on every call: either the source's element serializers, or a hash
 * walked over the descriptor's name, equality types and each element.
 */
package unnamed;

import java.util.Arrays;

/**
 * The lazy parts of a ClassDescriptorImpl: 0 gives the element serializers from its source (none
 * without a source), 1 its hash code, from the same parts that equals compares.
 */
public final class DescriptorInitializer implements Computation {
    public final ClassDescriptorImpl descriptor;
    public final int kind;

    public DescriptorInitializer(ClassDescriptorImpl descriptor, int kind) {
        this.descriptor = descriptor;
        this.kind = kind;
    }

    @Override
    public Object compute() {
        ClassDescriptorImpl d = descriptor;
        if (kind == 0) {
            return d.classKind == null ? new SerializerContext[0] : d.classKind.elementSerializers();
        }
        // DescriptorKind does not override hashCode, so element kinds contribute identity hashes.
        int result = d.getName().hashCode() * 31 + Arrays.hashCode((ClassDescriptor[]) d.equalityTypes.getValue());
        int names = 1;
        int kinds = 1;
        for (int i = 0; i < d.getSize(); i++) {
            ClassDescriptor element = d.getElementType(i);
            names = names * 31 + element.getName().hashCode();
            kinds = kinds * 31 + element.getKind().hashCode();
        }
        // Names and kinds are folded into separate running hashes before they are combined, so
        // descriptors with the same parts in the same order get equal codes.
        return Integer.valueOf((result * 31 + names) * 31 + kinds);
    }
}
