package unnamed;

/**
 * Gives a class's serializers: one for each element, and one for each type parameter (none unless
 * the class is generic).
 */
public interface SerializerSource {
    SerializerContext[] elementSerializers();

    default SerializerContext[] typeParameterSerializers() {
        return new SerializerContext[0];
    }
}
