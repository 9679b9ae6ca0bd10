/*
 * Subclasses supply the size, the element coding and the builder conversion, and the final
 * serialize and deserialize fix the order of calls around them. Writing passes the element count
 * up front. Reading has no count and stops when the reader answers DONE.
 */
package unnamed;

/**
 * Serializer of an array written as its elements one by one. Decoding appends to a builder made from
 * the previous value (or an empty one) and hands back the builder's value.
 */
public abstract class AbstractElementSerializer {
    public final ElementDescriptor descriptor;

    public AbstractElementSerializer(SerializerContext elementSerializer) {
        this.descriptor = new ElementDescriptor(elementSerializer.getDescriptor());
    }

    public abstract int sizeOf(Object value);

    public abstract void decodeElement(DataReader decoder, int index, Object builder);

    public abstract Object toBuilder(Object value);

    public abstract Object empty();

    public abstract void encodeElements(DataWriter encoder, Object value, int size);

    public final void serialize(DataWriter encoder, Object value) {
        encodeElements(encoder, value, sizeOf(value));
    }

    /** Reads elements until the reader has none left; indexes run on from the previous value's size. */
    public final Object deserialize(DataReader decoder, Object previous) {
        PrimitiveArrayBuilder builder = (PrimitiveArrayBuilder) toBuilder(previous != null ? previous : empty());
        // Offsetting by the builder's size appends after a previous value: with three elements
        // kept, read index 0 is stored at 3.
        int start = builder.size();
        int index;
        while ((index = decoder.readElementIndex(descriptor)) != DataReader.DONE) {
            decodeElement(decoder, start + index, builder);
        }
        return builder.value();
    }
}
