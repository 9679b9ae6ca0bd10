/*
 * A stateless serializer shared through INSTANCE; it supplies only the descriptor for kotlin.Char.
 */
package unnamed;

/**
 * The serializer of a single char, the element of CharArraySerializer.
 */
public final class CharSerializer implements SerializerContext {
    /**
     * With a null source, DescriptorInitializer gives this descriptor an empty array of element
     * serializers.
     */
    private static final ClassDescriptorImpl DESCRIPTOR = new ClassDescriptorImpl("kotlin.Char", null, 0);
    public static final CharSerializer INSTANCE = new CharSerializer();

    @Override
    public ClassDescriptor getDescriptor() {
        return DESCRIPTOR;
    }
}
