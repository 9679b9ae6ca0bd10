package unnamed;

/**
 * A serializer, known here by the descriptor of what it writes.
 */
public interface SerializerContext {
    ClassDescriptor getDescriptor();
}
