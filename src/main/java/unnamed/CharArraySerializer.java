/*
 * Serializes char arrays one element at a time through the char element serializer. Encoding
 * writes each element's descriptor index followed by the char. Decoding appends each char it reads
 * to a growable builder, which toBuilder seeds from an existing array. empty() supplies the
 * zero-length starting array.
 */
package unnamed;

public final class CharArraySerializer extends AbstractElementSerializer {
    public static final CharArraySerializer INSTANCE = new CharArraySerializer(CharSerializer.INSTANCE);

    public CharArraySerializer(SerializerContext serializerContext) {
        super(serializerContext);
    }

    @Override
    public final int sizeOf(Object obj) {
        char[] cArr = (char[]) obj;
        return cArr.length;
    }

    @Override
    public final void decodeElement(DataReader decoder, int i, Object obj) {
        GrowableCharArray charArrayBuilder = (GrowableCharArray) obj;
        char readChar = decoder.readChar();
        // Room is ensured before the write so that length++ stays inside the buffer.
        ArrayBuilderBase.ensureRoom(charArrayBuilder);
        charArrayBuilder.buffer[charArrayBuilder.length++] = readChar;
    }

    @Override
    public final Object toBuilder(Object obj) {
        GrowableCharArray charArrayBuilder;
        char[] cArr = (char[]) obj;
        charArrayBuilder = new GrowableCharArray();
        // The builder takes the given array as its buffer, and its length starts at the array's
        // length, so decoded chars are appended after the existing ones.
        charArrayBuilder.buffer = cArr;
        charArrayBuilder.length = cArr.length;
        charArrayBuilder.ensureCapacity(10);
        return charArrayBuilder;
    }

    @Override
    public final Object empty() {
        return new char[0];
    }

    @Override
    public final void encodeElements(DataWriter encoder, Object obj, int i) {
        char[] cArr = (char[]) obj;
        // Only the first i chars are written, so i must not exceed the array length.
        for (int i2 = 0; i2 < i; i2++) {
            char c = cArr[i2];
            ElementDescriptor elementDescriptor = this.descriptor;
            encoder.encodeElement(elementDescriptor, i2);
            encoder.encodeChar(c);
        }
    }
}
